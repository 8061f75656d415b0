/*
 * Maps one JDBC result row to an IndividualOrder by copying 31 columns, read by label, into string
 * properties. Only the application and grant dates go through PavisDataHelper.formatDate. Every
 * other column is copied as the driver renders it. Column names and handling match
 * PropertyRightsRowMapper, so a query must supply every one of these labels.
 */
package com.torlera.pavisrest.repository;

import com.torlera.pavisrest.domain.IndividualOrder;
import com.torlera.pavisrest.helpers.PavisDataHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Package-private; JdbcTemplate calls mapRow once per row, passing the row index as i.
 */
class IndividualOrderRowMapper implements RowMapper<IndividualOrder> {
    @Override
    public IndividualOrder mapRow(ResultSet resultSet, int i) throws SQLException {
    	
        IndividualOrder individualOrder = new IndividualOrder();
        // A label that is missing from the result set makes getString throw SQLException, which
        // aborts the whole query mapping.
        individualOrder.setReference(resultSet.getString("reference"));
        individualOrder.setIdCode(resultSet.getString("id_code"));
        individualOrder.setTypeOfInstruction(resultSet.getString("type_of_instruction"));
        individualOrder.setIpType(resultSet.getString("ip_type"));
        individualOrder.setCatchword(resultSet.getString("catchword"));
        individualOrder.setCountryId(resultSet.getString("country_id"));
        individualOrder.setGranted(resultSet.getString("granted"));
        individualOrder.setEpPatent(resultSet.getString("ep_patent"));
        individualOrder.setSmallEntity(resultSet.getString("small_entity"));
        individualOrder.setLicenses(resultSet.getString("licenses"));
        // formatDate turns a null column into "", while the other columns keep null. For example,
        // "yyyy-MM-dd hh:mm:ss" is stored as "yyyyMMdd".
        individualOrder.setApplicationDate(PavisDataHelper.formatDate(resultSet.getString("application_date")));
        individualOrder.setApplicationNumber(resultSet.getString("application_number"));
        // The grant date follows the same null-to-empty and compact-date rule as the application
        // date.
        individualOrder.setGrantDate(PavisDataHelper.formatDate(resultSet.getString("grant_date")));
        individualOrder.setRegistrationNumber(resultSet.getString("registration_number"));
        individualOrder.setEpRegistrationNumber(resultSet.getString("ep_registration_number"));
        // Publication, examination request, priority and renewal dates are not reformatted. A
        // datetime column arrives in whatever string form the driver gives it.
        individualOrder.setPublicationDate(resultSet.getString("publication_date"));
        individualOrder.setExaminationRequestDate(resultSet.getString("examination_request_date"));
        individualOrder.setPatentTermAdjustment(resultSet.getString("patent_term_adjustment"));
        individualOrder.setPriorityDate(resultSet.getString("priority_date"));
        individualOrder.setPriorityNumber(resultSet.getString("priority_number"));
        individualOrder.setPriorityCountryId(resultSet.getString("priority_country_id"));
        individualOrder.setOwnerName(resultSet.getString("owner_name"));
        // Counts are kept as strings; getString renders numeric columns as text, and SQL NULL
        // stays null.
        individualOrder.setNumberOfClaims(resultSet.getString("number_of_claims"));
        individualOrder.setNumberOfDesigns(resultSet.getString("number_of_designs"));
        individualOrder.setTypeOfOrder(resultSet.getString("type_of_order"));
        individualOrder.setRenewalDate(resultSet.getString("renewal_date"));
        individualOrder.setFamilyId(resultSet.getString("family_id"));
        individualOrder.setAgentName(resultSet.getString("agent_name"));       
        individualOrder.setName(resultSet.getString("name"));       
        individualOrder.setCountries(resultSet.getString("countries"));       
        individualOrder.setClasses(resultSet.getString("classes"));       
        return individualOrder;
    }
}
