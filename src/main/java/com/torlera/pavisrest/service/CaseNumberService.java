/*
 * Reads case-number records through the injected repository: one method returns every record as a
 * list, the other returns the first record whose case number matches the given string.
 */
package com.torlera.pavisrest.service;

import com.torlera.pavisrest.entity.CaseNumber;
import com.torlera.pavisrest.repository.CaseNumberRepository;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.stereotype.Service;

@Service
public class CaseNumberService {

	private CaseNumberRepository caseNumberRepository;

	public CaseNumberService(CaseNumberRepository caseNumberRepository) {
		this.caseNumberRepository = caseNumberRepository;
	}

	public List<CaseNumber> getAll() {
		// findAll yields an Iterable, so its spliterator is streamed sequentially and collected
		// into a list.
		return StreamSupport.stream(caseNumberRepository.findAll().spliterator(), false)
				.collect(Collectors.toList());
	}

	public CaseNumber getByCaseNumber(String caseNumberString) {
		return caseNumberRepository.findFirstByCaseNumber(caseNumberString);
	}
}
