/*
 * Holds one property-right record as plain string fields, with Lombok generating all accessors and
 * value methods.
 */
package com.torlera.pavisrest.domain;

import lombok.Data;

@Data
public class PropertyRights {
    
    /**
     * All fields are Strings, so dates, counts and flag-like values are neither parsed nor
     * validated here, and each starts as null.
     */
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
    private String numberOfClaims;
    private String numberOfDesigns;
    private String typeOfOrder;
    private String standOrderStart;
    private String renewalDate;
    private String familyId;
    //ordering party
    private String agentName;
    private String name;
    /**
     * Plural-named values such as countries and classes are each held in a single string, not a
     * collection.
     */
    private String countries;
    private String classes;

}
