/*
 * Builds a PropertyRights from one JDBC row, with the same 31 column labels and conversions as
 * IndividualOrderRowMapper. Every value is read as a string. The application and grant dates are
 * compacted to yyyyMMdd, and a null there becomes "".
 */
package com.torlera.pavisrest.repository;

import com.torlera.pavisrest.domain.PropertyRights;
import com.torlera.pavisrest.helpers.PavisDataHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Package-private mapper, used by passing an instance to JdbcTemplate query methods, which call
 * mapRow per row.
 */
class PropertyRightsRowMapper implements RowMapper<PropertyRights> {
    @Override
    public PropertyRights mapRow(ResultSet resultSet, int i) throws SQLException {
    	
        PropertyRights propertyRights = new PropertyRights();
        // Each getString reads by column label, so renamed or missing labels in the SQL make
        // mapping fail with SQLException.
        propertyRights.setReference(resultSet.getString("reference"));
        propertyRights.setIdCode(resultSet.getString("id_code"));
        propertyRights.setTypeOfInstruction(resultSet.getString("type_of_instruction"));
        propertyRights.setIpType(resultSet.getString("ip_type"));
        propertyRights.setCatchword(resultSet.getString("catchword"));
        propertyRights.setCountryId(resultSet.getString("country_id"));
        propertyRights.setGranted(resultSet.getString("granted"));
        propertyRights.setEpPatent(resultSet.getString("ep_patent"));
        propertyRights.setSmallEntity(resultSet.getString("small_entity"));
        propertyRights.setLicenses(resultSet.getString("licenses"));
        // Through formatDate, "yyyy-MM-dd hh:mm:ss" becomes "yyyyMMdd" and null becomes the empty
        // string.
        propertyRights.setApplicationDate(PavisDataHelper.formatDate(resultSet.getString("application_date")));
        propertyRights.setApplicationNumber(resultSet.getString("application_number"));
        propertyRights.setGrantDate(PavisDataHelper.formatDate(resultSet.getString("grant_date")));
        propertyRights.setRegistrationNumber(resultSet.getString("registration_number"));
        propertyRights.setEpRegistrationNumber(resultSet.getString("ep_registration_number"));
        // Unlike the application and grant dates, these date columns pass through unchanged. A
        // null here stays null.
        propertyRights.setPublicationDate(resultSet.getString("publication_date"));
        propertyRights.setExaminationRequestDate(resultSet.getString("examination_request_date"));
        propertyRights.setPatentTermAdjustment(resultSet.getString("patent_term_adjustment"));
        propertyRights.setPriorityDate(resultSet.getString("priority_date"));
        propertyRights.setPriorityNumber(resultSet.getString("priority_number"));
        propertyRights.setPriorityCountryId(resultSet.getString("priority_country_id"));
        propertyRights.setOwnerName(resultSet.getString("owner_name"));
        // Claims and designs counts stay strings; numeric columns are converted to text by the
        // driver.
        propertyRights.setNumberOfClaims(resultSet.getString("number_of_claims"));
        propertyRights.setNumberOfDesigns(resultSet.getString("number_of_designs"));
        propertyRights.setTypeOfOrder(resultSet.getString("type_of_order"));
        propertyRights.setRenewalDate(resultSet.getString("renewal_date"));
        propertyRights.setFamilyId(resultSet.getString("family_id"));
        propertyRights.setAgentName(resultSet.getString("agent_name"));       
        propertyRights.setName(resultSet.getString("name"));       
        propertyRights.setCountries(resultSet.getString("countries"));       
        propertyRights.setClasses(resultSet.getString("classes"));       
        return propertyRights;
    }
}
