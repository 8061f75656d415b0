/*
 * Stores one date per case in DIARY_DATE, under field number 20085, as a single T-SQL batch. The
 * input date is first checked and converted from yyyyMMdd to a quoted yyyy-MM-dd literal. The
 * batch then inserts a line and date pair for a new case, or updates the existing date.
 */
package com.torlera.pavisrest.repository;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DiaryDateRepository {

	private JdbcTemplate jdbcTemplate;
	
	public DiaryDateRepository(final JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	public void save(Long caseId, String srvcNextDate ) {
		
		// Null input leaves null, which becomes an unquoted SQL NULL and clears the date; input
		// that is no yyyyMMdd date is refused and changes nothing.
		String serviceNextDate = null;
		if (srvcNextDate != null){
			try {
				// Each call builds its own formats, so no SimpleDateFormat instance, which is not
				// thread-safe, is shared.
				DateFormat compactFormat = new SimpleDateFormat("yyyyMMdd");
				// Strict parsing rejects out-of-range parts, such as month 13 or day 32, instead
				// of rolling them into the next year or month.
				compactFormat.setLenient(false);
				Date date = compactFormat.parse(srvcNextDate);
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
				serviceNextDate = dateFormat.format(date);
				// The quotes make the value a SQL string literal that SQL Server converts to
				// datetime. Null stays unquoted.
				serviceNextDate = "'" + serviceNextDate  + "'";
			} catch (ParseException e) {
				throw new IllegalArgumentException("serviceNextDate is no yyyyMMdd date: " + srvcNextDate, e);
			}
		}
		
		// Existence is checked on DIARY_LINE alone. With no line for the case, one DIARY_LINE and
		// one DIARY_DATE row are inserted. Otherwise only DIARY_DATE rows that already match the
		// field and case are updated.
		String sql = "declare @caseid int;\n" +
		"declare @fieldnumber int;\n" +
		"declare @srvc_next_date datetime;\n\n" +
		"set @caseid = " + caseId + "\n" +
		"set @fieldnumber = 20085\n" +
		"set @srvc_next_date = "+ serviceNextDate + "\n\n"+
		"if (not exists (select * from diary_line where field_number = @fieldnumber\n" +
		"and case_id = @caseid))\n" +
		"begin\n" +
		"INSERT INTO [dbo].[DIARY_LINE]\n" +
		"([FIELD_NUMBER]\n" +
		",[CASE_ID]\n" +
		")\n" +
		"VALUES\n" +
		"(@fieldnumber,@caseid)\n\n"+
		"INSERT INTO [dbo].[DIARY_DATE]\n" +
		"([FIELD_NUMBER]\n" +
		",[CASE_ID]\n" +
		",[DIARY_DATE]\n" +
		")\n" +
		"VALUES\n" +
		"(@fieldnumber,@caseid,@srvc_next_date)\n\n"+
		"end\n" +
		"else\n"+
		"begin\n" +
		"UPDATE [dbo].[DIARY_DATE]\n" +
		"SET\n" +
		"[DIARY_DATE] = @srvc_next_date\n\n"+
		"WHERE [FIELD_NUMBER] = @fieldnumber and [CASE_ID] = @caseid\n" +
		"end";
		jdbcTemplate.update(sql);		
	}
}
