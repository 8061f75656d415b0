/*
 * JPA entity for the VW_CASE_NUMBER relation, keyed by CASE_ID. It pairs a case's number with a
 * sort form and an old ID kept as text. Lombok's @Data generates the accessors, equals, hashCode
 * and toString.
 */
package com.torlera.pavisrest.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "VW_CASE_NUMBER")
@Data
public class CaseNumber {

	@Id
	@Column(name = "CASE_ID")
	private Long caseId;
	
	@Column(name = "CASE_NUMBER")
	private String caseNumber;
	
	@Column(name = "CASE_NUMBER_SORT")
	private String caseNumberSort;
	
	@Column(name = "OLD_CASE_ID")
	private String oldCaseId;
}
