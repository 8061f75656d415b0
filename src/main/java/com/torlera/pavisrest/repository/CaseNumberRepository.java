/*
 * Spring Data CRUD repository for CaseNumber rows, with the Long CASE_ID as the key.
 */
package com.torlera.pavisrest.repository;

import com.torlera.pavisrest.entity.CaseNumber;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CaseNumberRepository extends CrudRepository<CaseNumber, Long> {

	/**
	 * Derived query on the CASE_NUMBER column that yields the first matching row, or null when
	 * none matches.
	 */
	public CaseNumber findFirstByCaseNumber(String caseNumber);
	
}
