/*
 * Reads a customer ID and password for a case from NAME_ADD_FIELDS with two JDBC queries. It
 * returns them together as a CustomerCredentials object. Both queries follow the same path:
 * casting rows of the case with ROLE_TYPE_ID 4 lead to the actor's additional name fields.
 */
package com.torlera.pavisrest.repository;

import com.torlera.pavisrest.domain.CustomerCredentials;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CustomerCredentialsRepository {

	private JdbcTemplate jdbcTemplate;

	public CustomerCredentialsRepository(final JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}


	public CustomerCredentials getCustomerCredentials(Long caseId) {


		// Field number 40000 is one of the two definitions that NameAddFieldsDefLabelRepository
		// inserts. The case ID is bound to the single '?' placeholder.
		String customerIdQuery =  
				"SELECT [STRING_DATA] CustomerID\n" +
				"FROM [dbo].[NAME_ADD_FIELDS] naf\n" +
				"join casting c on c.ACTOR_ID = naf.NAME_ID and c.ROLE_TYPE_ID =4 and c.CASE_ID = ? \n" + 
				"where naf.name_field_number = 40000";

		// queryForObject needs exactly one row. No matching actor or field raises
		// EmptyResultDataAccessException, and several matches raise
		// IncorrectResultSizeDataAccessException, so the second query is never reached.
		String customerId = jdbcTemplate.queryForObject(customerIdQuery, new Object[] { caseId }, String.class);

		// Same join as above, but it reads field 40001, the other definition inserted by
		// NameAddFieldsDefLabelRepository.
		String customerPasswordQuery =
				"SELECT [STRING_DATA] Password\n" +
				"FROM [dbo].[NAME_ADD_FIELDS] naf\n" + 
				"join casting c on c.ACTOR_ID = naf.NAME_ID and c.ROLE_TYPE_ID =4 and c.CASE_ID = ? \n" +
				"where naf.name_field_number = 40001" ;

		String customerPassword = jdbcTemplate.queryForObject(customerPasswordQuery, new Object[] { caseId }, String.class);		

		CustomerCredentials credentials = new CustomerCredentials();
		credentials.setCustomerId(customerId);
		credentials.setPassword(customerPassword);
		return credentials;
	}
}
