/*
 * Persists a note-to-case link and then records the note's ID as the current key for NOTES in
 * TABLE_PRIMARY_KEYS. The two statements run in that order through one JdbcTemplate.
 */
package com.torlera.pavisrest.repository;

import com.torlera.pavisrest.entity.NoteCaseConnection;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class NoteCaseConnectionRepository {

	private JdbcTemplate jdbcTemplate;
	
	public NoteCaseConnectionRepository(final JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	public void save(NoteCaseConnection noteCaseConnection) {
		// Values are bound positionally. The int originalCase is boxed to an Integer.
		jdbcTemplate.update("INSERT INTO [dbo].[NOTES_CASE_CONNECTIONS] ([NOTES_ID],[CASE_ID],[ORIGINAL_CASE]) VALUES (?, ?, ?)", 
				new Object[] { noteCaseConnection.getNoteId(), noteCaseConnection.getCaseId(), noteCaseConnection.getOriginalCase() });	
		// Runs only after the insert succeeds, because an insert failure throws before this line.
		// It writes the note ID as TABLE_KEY and stamps TABLE_KEY_CHANGED with getdate().
		jdbcTemplate.execute("UPDATE [dbo].[TABLE_PRIMARY_KEYS] SET [TABLE_KEY] ="+noteCaseConnection.getNoteId() + ",[TABLE_KEY_CHANGED] = getdate() WHERE [TABLE_NAME] = 'NOTES'");
	
	}
}
