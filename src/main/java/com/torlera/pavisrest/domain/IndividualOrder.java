/*
 * Holds one order record as a plain mutable data object whose fields are all strings, so dates,
 * counts and flags arrive unparsed and unvalidated.
 */
package com.torlera.pavisrest.domain;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so two orders
 * are equal only when all fields match.
 */
@Data
public class IndividualOrder {

    private String typeOfInstruction;
    private String orderKind;
    private String reference;
    private String idCode;
    private String catchword;
    private String countryId;
    private String ipType;
    private String granted;
    private String epPatent;
    private String licenses;
    private String smallEntity;
    /**
     * Date fields stay text; no format is enforced here, so callers must parse them.
     */
    private String applicationDate;
    private String applicationNumber;
    private String grantDate;
    private String registrationNumber;
    private String epRegistrationNumber;
    private String publicationDate;
    private String publicationOfFiling;
    private String publicationOfGrant;
    private String examinationRequestDate;
    private String patentTermAdjustment;
    private String registrationDateUs;
    private String priorityDate;
    private String priorityNumber;
    private String priorityCountryId;
    private String ownerName;
    /**
     * Counts are strings too, so arithmetic requires parsing first.
     */
    private String numberOfClaims;
    private String numberOfDesigns;
    private String typeOfOrder;
    private String standOrderStart;
    private String renewalDate;
    private String familyId;
    private String agentName;
    private String name;
    /**
     * Held as a single string rather than a list.
     */
    private String countries;
    private String classes;
}
