/*
 * Plain data holder whose accessors, equals, hashCode and toString are generated by Lombok @Data.
 */
package com.torlera.pavisrest.domain;

import lombok.Data;

@Data
public class CaseNumber {

    private Long caseId;
    private String caseNumber;
    private String caseNumberSort;
    private String oldCaseId;

}
