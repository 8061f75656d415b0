/*
 * Reads case, renewal-job and transfer-log data through a Spring JdbcTemplate using T-SQL, and
 * writes transfer-log rows back. The per-case methods resolve a case number to its case id inside
 * the SQL itself, then return one mapped domain object or a single value. The batch methods read
 * SRV_IF_BATCH, where one RENEWAL_JOB_ID groups many case rows, and return nested string lists
 * whose positions carry fixed meanings. The log methods read and append SRV_IF_BATCH_LOG. The
 * injected template is the only shared state, and RequestPavisInfo depends on
 * RequestRecentIFBatchID to choose which log batch it reads.
 */
package com.torlera.pavisrest.repository;

import com.torlera.pavisrest.domain.IndividualOrder;
import com.torlera.pavisrest.domain.PropertyRights;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a bean, and because there is a single constructor it injects the
 * JdbcTemplate through it.
 */
@Repository
public class PavisRequestDataRepository {
	/**
	 * Set once by the constructor and used by every query and insert below; it is the only state
	 * the class holds.
	 */
	private JdbcTemplate jdbcTemplate;
	
	public PavisRequestDataRepository (JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
		
	/**
	 * Returns the property-right record for one case number, built by PropertyRightsRowMapper from
	 * the single row the script yields.
	 */
	public PropertyRights getPropertyRightData(String caseNumber) {
		// The script has one bind parameter, the case number. It looks up the case id in
		// VW_CASE_NUMBER and filters on that id together with language_id = 3. Inner joins to
		// pat_case, SRV_IF_DIARY and pat_report_table mean a case missing from any of them yields
		// no row. ip_type maps CASE_TYPE_ID 2, 4, 3 and 9 to codes: type 2 becomes EA for the four
		// listed states and PA otherwise, and any other type gives NULL.
		String query = "declare @active_case_id INT;\n" + 
				"declare @input_caseno NVARCHAR(40);\n" + 
				"set @input_caseno = ? \n" + 
				"set @active_case_id = (Select case_id from VW_CASE_NUMBER where Case_number = @input_caseno)\n" + 
				"                \n" + 
				"SELECT DISTINCT \n" + 
				"	CASE \n" + 
				"		WHEN sid.registration_number IS NOT NULL\n" + 
				"			AND cb.state_id = 'EP'\n" + 
				"			THEN 'L'\n" + 
				"		ELSE 'N'\n" + 
				"		END AS 'type_of_instruction'\n" + 
				"	,\n" + 
				"	'' order_kind\n" + 
				"	,cb.case_number reference\n" + 
				"	,@active_case_id as id_code\n" + 
				"	,cb.catchword catchword\n" + 
				"	,cb.state_id country_id\n" + 
				"	,\n" + 
				"	/*IP type berechnet sich aus case_type_id */\n" + 
				"	CASE \n" + 
				"		WHEN pc.CASE_TYPE_ID = 2\n" + 
				"			AND PC.state_id IN (\n" + 
				"				'AZ'\n" + 
				"				,'KG'\n" + 
				"				,'TJ'\n" + 
				"				,'TM'\n" + 
				"				)\n" + 
				"			THEN 'EA'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 2\n" + 
				"			THEN 'PA'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 4\n" + 
				"			THEN 'MA'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 3\n" + 
				"			THEN 'DS'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 9\n" + 
				"			THEN 'GM'\n" + 
				"		END AS ip_type\n" + 
				"	,\n" + 
				"	--\n" + 
				"	CASE \n" + 
				"		WHEN sid.registration_number IS NOT NULL\n" + 
				"			THEN 'J'\n" + 
				"		ELSE 'N'\n" + 
				"		END granted\n" + 
				"	,CASE \n" + 
				"		WHEN cb.state_id = 'EP'\n" + 
				"			THEN 'J'\n" + 
				"				-- ep validierungen\n" + 
				"		WHEN cb.case_number_extension LIKE '%EP%'\n" + 
				"			THEN 'J'\n" + 
				"				-- ep validierungen app type\n" + 
				"		WHEN cb.application_type_code = 'AE'\n" + 
				"			THEN 'J'\n" + 
				"		ELSE 'N'\n" + 
				"		END ep_patent\n" + 
				"	,\n" + 
				"	--\n" + 
				"	'N' licenses\n" + 
				"	,CASE \n" + 
				"		WHEN (\n" + 
				"				SELECT DISTINCT entity_size\n" + 
				"				FROM [dbo].[dv_names_basic]\n" + 
				"				WHERE language_id = 3\n" + 
				"					AND name_id = prt.NAME1_ACTOR_ID\n" + 
				"				) = 'S'\n" + 
				"			THEN 'J'\n" + 
				"		ELSE 'N'\n" + 
				"		END small_entity\n" + 
				"	,\n" + 
				"	-- diary stuff ---\n" + 
				"	sid.application_date application_date\n" + 
				"	,sid.application_number application_number\n" + 
				"	,sid.grant_date grant_date\n" + 
				"	,sid.registration_number\n" + 
				"	,sid.ep_registration_number\n" + 
				"	,sid.publication_date\n" + 
				"	,sid.examination_request_date\n" + 
				"	,sid.patent_term_adjustment\n" + 
				"	,IIF(cb.application_type_code IN ('AB','AD','AE','AF','AH','AR','AS'), sid.priority_date, NULL) priority_date\n" + 
				"	,sid.priority_number\n" + 
				"	,replace(priority_country_id, priority_country_id, sn.STATE_ID) AS priority_country_id\n" + 
				"	,sid.renewal_date\n" + 
				"	,sid.number_of_claims\n" + 
				"	,sid.number_of_designs\n" + 
				"	,'D' as type_of_order\n" + 
				"	,pc.CASE_NUMBER family_id\n" + 
				"	,\n" + 
				"	----Names\n" + 
				"	cast(dbo.FN_PAVIS_NAMES(pc.case_id) AS NVARCHAR(max)) AS name\n" + 
				"	,dbo.fn_pavis_owner(pc.case_id) owner_name\n" + 
				"	,replace(prt.NAME2_NAME, '&', '&amp;') agent_name\n" + 
				"	--Schachtelung fürs XML designations\n" + 
				"	,CAST((\n" + 
				"			SELECT DISTINCT DS.state_id country_code\n" + 
				"				,format(DS.ext_reg_date, 'yyyyMMdd') registration_date\n" + 
				"				,cast((\n" + 
				"						SELECT DISTINCT IDC.TRADE_MARK_CLASS class_nr\n" + 
				"						FROM srv_IF_DES_CLASSES IDC\n" + 
				"						WHERE idc.case_id = ds.case_id\n" + 
				"							AND idc.state_id = ds.state_id\n" + 
				"						FOR XML PATH('classes_row')\n" + 
				"							,Root('national_classes')\n" + 
				"							,TYPE\n" + 
				"						) AS NVARCHAR(MAX))\n" + 
				"			FROM DESIGNATED_STATES DS\n" + 
				"			WHERE DS.case_id = cb.case_id\n" + 
				"			FOR XML PATH('countries_row')\n" + 
				"				,TYPE\n" + 
				"			) AS NVARCHAR(MAX)) AS 'countries'\n" + 
				"	--\n" + 
				"	--Schachtelung fürs XML classes\n" + 
				"	,CASE \n" + 
				"		WHEN pc.CASE_TYPE_ID = 4\n" + 
				"			THEN cast((\n" + 
				"						SELECT DISTINCT tmc1.TRADE_MARK_CLASS class_nr\n" + 
				"						FROM TRADE_MARK_CLASS TMC1\n" + 
				"						WHERE tmc1.case_id = pc.CASE_ID\n" + 
				"						FOR XML path('classes_row')\n" + 
				"							,type\n" + 
				"						) AS NVARCHAR(max))\n" + 
				"		END AS classes\n" + 
				"FROM [dbo].[dv_case_basic] cb\n" + 
				"JOIN pat_case pc ON pc.CASE_ID = cb.case_id\n" + 
				"JOIN SRV_IF_DIARY SID ON SID.case_id = cb.case_id\n" + 
				"JOIN pat_report_table prt ON prt.CASE_ID = cb.case_id\n" + 
				"LEFT JOIN STATE_NAME sn ON sn.STATE_NAME = sid.priority_country_id\n" + 
				"where\n" + 
				"cb.case_id = @active_case_id and cb.language_id = 3";
		
		// queryForObject needs exactly one row. An unknown case number leaves the case id NULL,
		// matches nothing and throws EmptyResultDataAccessException. Rows that stay different
		// after DISTINCT, for example through several joined diary rows, throw
		// IncorrectResultSizeDataAccessException.
		return jdbcTemplate.queryForObject(query, new Object[]{caseNumber}, new PropertyRightsRowMapper());
	}
	
	/**
	 * Runs the same script as getPropertyRightData, except that type_of_order is the literal E
	 * instead of D, and maps the row with IndividualOrderRowMapper. A change to any shared column
	 * has to be made in both SQL strings for the two results to stay alike.
	 */
	public IndividualOrder getIndividualOrderData(String caseNumber) {
		// granted is J whenever a registration number exists. ep_patent is J for state EP, for an
		// extension containing EP, or for application type AE. small_entity is J only when the
		// first actor's entity_size in dv_names_basic equals S. priority_date is kept only for the
		// listed application types. priority_country_id becomes the sn.STATE_ID whose STATE_NAME
		// matched, or NULL without a match. agent_name turns each & into &amp;. countries nests
		// one countries_row per designated state with its national classes. classes is filled only
		// for case type 4.
		String query = "declare @active_case_id INT;\n" + 
				"declare @input_caseno NVARCHAR(40);\n" + 
				"set @input_caseno = ? \n" + 
				"set @active_case_id = (Select case_id from VW_CASE_NUMBER where Case_number = @input_caseno)\n" + 
				"                \n" + 
				"SELECT DISTINCT \n" + 
				"	CASE \n" + 
				"		WHEN sid.registration_number IS NOT NULL\n" + 
				"			AND cb.state_id = 'EP'\n" + 
				"			THEN 'L'\n" + 
				"		ELSE 'N'\n" + 
				"		END AS 'type_of_instruction'\n" + 
				"	,\n" + 
				"	'' order_kind\n" + 
				"	,cb.case_number reference\n" + 
				"	,@active_case_id as id_code\n" + 
				"	,cb.catchword catchword\n" + 
				"	,cb.state_id country_id\n" + 
				"	,\n" + 
				"	/*IP type berechnet sich aus case_type_id */\n" + 
				"	CASE \n" + 
				"		WHEN pc.CASE_TYPE_ID = 2\n" + 
				"			AND PC.state_id IN (\n" + 
				"				'AZ'\n" + 
				"				,'KG'\n" + 
				"				,'TJ'\n" + 
				"				,'TM'\n" + 
				"				)\n" + 
				"			THEN 'EA'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 2\n" + 
				"			THEN 'PA'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 4\n" + 
				"			THEN 'MA'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 3\n" + 
				"			THEN 'DS'\n" + 
				"		WHEN pc.CASE_TYPE_ID = 9\n" + 
				"			THEN 'GM'\n" + 
				"		END AS ip_type\n" + 
				"	,\n" + 
				"	--\n" + 
				"	CASE \n" + 
				"		WHEN sid.registration_number IS NOT NULL\n" + 
				"			THEN 'J'\n" + 
				"		ELSE 'N'\n" + 
				"		END granted\n" + 
				"	,CASE \n" + 
				"		WHEN cb.state_id = 'EP'\n" + 
				"			THEN 'J'\n" + 
				"				-- ep validierungen\n" + 
				"		WHEN cb.case_number_extension LIKE '%EP%'\n" + 
				"			THEN 'J'\n" + 
				"				-- ep validierungen app type\n" + 
				"		WHEN cb.application_type_code = 'AE'\n" + 
				"			THEN 'J'\n" + 
				"		ELSE 'N'\n" + 
				"		END ep_patent\n" + 
				"	,\n" + 
				"	--\n" + 
				"	'N' licenses\n" + 
				"	,CASE \n" + 
				"		WHEN (\n" + 
				"				SELECT DISTINCT entity_size\n" + 
				"				FROM [dbo].[dv_names_basic]\n" + 
				"				WHERE language_id = 3\n" + 
				"					AND name_id = prt.NAME1_ACTOR_ID\n" + 
				"				) = 'S'\n" + 
				"			THEN 'J'\n" + 
				"		ELSE 'N'\n" + 
				"		END small_entity\n" + 
				"	,\n" + 
				"	-- diary stuff ---\n" + 
				"	sid.application_date application_date\n" + 
				"	,sid.application_number application_number\n" + 
				"	,sid.grant_date grant_date\n" + 
				"	,sid.registration_number\n" + 
				"	,sid.ep_registration_number\n" + 
				"	,sid.publication_date\n" + 
				"	,sid.examination_request_date\n" + 
				"	,sid.patent_term_adjustment\n" + 
				"	,IIF(cb.application_type_code IN ('AB','AD','AE','AF','AH','AR','AS'), sid.priority_date, NULL) priority_date\n" + 
				"	,sid.priority_number\n" + 
				"	,replace(priority_country_id, priority_country_id, sn.STATE_ID) AS priority_country_id\n" + 
				"	,sid.renewal_date\n" + 
				"	,sid.number_of_claims\n" + 
				"	,sid.number_of_designs\n" + 
				"	,'E' as type_of_order\n" + 
				"	,pc.CASE_NUMBER family_id\n" + 
				"	,\n" + 
				"	----Names\n" + 
				"	cast(dbo.FN_PAVIS_NAMES(pc.case_id) AS NVARCHAR(max)) AS name\n" + 
				"	,dbo.fn_pavis_owner(pc.case_id) owner_name\n" + 
				"	,replace(prt.NAME2_NAME, '&', '&amp;') agent_name\n" + 
				"	--Schachtelung fürs XML designations\n" + 
				"	,CAST((\n" + 
				"			SELECT DISTINCT DS.state_id country_code\n" + 
				"				,format(DS.ext_reg_date, 'yyyyMMdd') registration_date\n" + 
				"				,cast((\n" + 
				"						SELECT DISTINCT IDC.TRADE_MARK_CLASS class_nr\n" + 
				"						FROM srv_IF_DES_CLASSES IDC\n" + 
				"						WHERE idc.case_id = ds.case_id\n" + 
				"							AND idc.state_id = ds.state_id\n" + 
				"						FOR XML PATH('classes_row')\n" + 
				"							,Root('national_classes')\n" + 
				"							,TYPE\n" + 
				"						) AS NVARCHAR(MAX))\n" + 
				"			FROM DESIGNATED_STATES DS\n" + 
				"			WHERE DS.case_id = cb.case_id\n" + 
				"			FOR XML PATH('countries_row')\n" + 
				"				,TYPE\n" + 
				"			) AS NVARCHAR(MAX)) AS 'countries'\n" + 
				"	--\n" + 
				"	--Schachtelung fürs XML classes\n" + 
				"	,CASE \n" + 
				"		WHEN pc.CASE_TYPE_ID = 4\n" + 
				"			THEN cast((\n" + 
				"						SELECT DISTINCT tmc1.TRADE_MARK_CLASS class_nr\n" + 
				"						FROM TRADE_MARK_CLASS TMC1\n" + 
				"						WHERE tmc1.case_id = pc.CASE_ID\n" + 
				"						FOR XML path('classes_row')\n" + 
				"							,type\n" + 
				"						) AS NVARCHAR(max))\n" + 
				"		END AS classes\n" + 
				"FROM [dbo].[dv_case_basic] cb\n" + 
				"JOIN pat_case pc ON pc.CASE_ID = cb.case_id\n" + 
				"JOIN SRV_IF_DIARY SID ON SID.case_id = cb.case_id\n" + 
				"JOIN pat_report_table prt ON prt.CASE_ID = cb.case_id\n" + 
				"LEFT JOIN STATE_NAME sn ON sn.STATE_NAME = sid.priority_country_id\n" + 
				"where\n" + 
				"cb.case_id = @active_case_id and cb.language_id = 3";
		
		// The same single-row rule applies: no match or more than one distinct row makes
		// queryForObject throw instead of returning.
		return jdbcTemplate.queryForObject(query, new Object[]{caseNumber}, new IndividualOrderRowMapper());
	}
	
	/**
	 * Returns the first case_id for the case number, read as a String; get(0) throws
	 * IndexOutOfBoundsException when the number is unknown.
	 */
	public String getIdCode(String caseNumber) {
		String IdCodeQuery = "Select case_id from VW_CASE_NUMBER where Case_number = ?";
		return jdbcTemplate.queryForList(IdCodeQuery, String.class, caseNumber).get(0);
	}
	
	/**
	 * Returns the highest EVENT_SCHEME_SEQ_NO among the case's open events, those with DONE_DATE
	 * NULL, whose scheme category is 26, 27, 28 or 29. MAX over no rows still returns one NULL
	 * row, so the method returns null rather than throwing when no such event is open.
	 */
	public Integer getAnnuityNumber(String caseNumber) {
		String query = "declare @active_case_id INT; \n" + 
				"declare @input_caseno NVARCHAR(40); \n" + 
				"set @input_caseno = ? \n" + 
				"set @active_case_id = (Select case_id from VW_CASE_NUMBER where Case_number = @input_caseno)\n" + 
				"select max(es.EVENT_SCHEME_SEQ_NO)\n" + 
				"from EVENT e\n" + 
				"join EVENT_scheme es on e.EVENT_SCHEME_ID = es.EVENT_SCHEME_ID\n" + 
				"where e.case_id = @active_case_id \n" + 
				"and e.DONE_DATE is Null \n" + 
				"and es.EVENT_CATEGORY_ID in (26,27,28,29)";
				
		return jdbcTemplate.queryForObject(query, new Object[]{caseNumber}, Integer.class);
	}
	
	/**
	 * Builds one summary per renewal job, highest job id first. Each summary holds the job id, the
	 * JOB_LOGGED text up to its first space, the job type text and criteria joined by a space, and
	 * the row count followed by " Cases". A job with three rows ends with "3 Cases".
	 */
	public List RequestBatchInfo() {
		System.out.println("GetBatchInfo: entered");
		List<List<String>> BatchesInfoList = new ArrayList<List<String>>();
		
		System.out.println("GetBatchInfo: querying for JOB_ID...");
		String BatchIDQuery = "Select RENEWAL_JOB_ID from SRV_IF_BATCH";
		// The table holds one row per case, so job ids repeat. The HashSet keeps each id once and
		// the descending sort puts the highest first: 7, 7, 5, 9 becomes 9, 7, 5.
		List<Integer> BatchIDList = new ArrayList<Integer>(new HashSet<Integer>(jdbcTemplate.queryForList(BatchIDQuery, Integer.class)));
		Collections.sort(BatchIDList, Collections.reverseOrder());
		System.out.println("GetBatchInfo: BatchIDList: " + BatchIDList);
				
		for (int i = 0; i < BatchIDList.size(); i++) {
			Integer BatchID = BatchIDList.get(i);
			// Four queries per job each read one column of all that job's rows. Only the size of
			// the first list and the first element of the other three are used.
			String BatchSizeQuery = "Select SEQUENCE_ID from SRV_IF_BATCH where RENEWAL_JOB_ID = '" + BatchID + "'";
			String BatchDateQuery = "Select JOB_LOGGED from SRV_IF_BATCH where RENEWAL_JOB_ID = '" + BatchID + "'";
			String BatchTitleQuery = "Select RENEWAL_JOB_TYPE_TEXT from SRV_IF_BATCH where RENEWAL_JOB_ID = '" + BatchID + "'";
			String BatchCriteriaQuery = "Select CRITERIA from SRV_IF_BATCH where RENEWAL_JOB_ID = '" + BatchID + "'";
			
			System.out.println("GetBatchInfo: querying for BatchInfo... : " + BatchID);
			List<String> BatchSizeList = new ArrayList<String>(jdbcTemplate.queryForList(BatchSizeQuery, String.class));
			List<String> BatchDateList = new ArrayList<String>(jdbcTemplate.queryForList(BatchDateQuery, String.class));
			List<String> BatchTitleList = new ArrayList<String>(jdbcTemplate.queryForList(BatchTitleQuery, String.class));
			List<String> BatchCriteriaList = new ArrayList<String>(jdbcTemplate.queryForList(BatchCriteriaQuery, String.class));
			
			System.out.println("GetBatchInfo: filling InfoList: " + BatchID);
			List<String> BatchIDInfoList = new ArrayList<String>();
			BatchIDInfoList.add(BatchID + "");
			// get(0) finds a row here because the job id came from this same table. split(" ")[0]
			// keeps the logged value only up to its first space.
			BatchIDInfoList.add(BatchDateList.get(0).split(" ")[0]);
			BatchIDInfoList.add(BatchTitleList.get(0) + " " + BatchCriteriaList.get(0));
			BatchIDInfoList.add(BatchSizeList.size() + " Cases");
			System.out.println("GetBatchInfo: BatchIDInfoList: " + BatchIDInfoList);
			
			BatchesInfoList.add(BatchIDInfoList);
		}
		System.out.println("GetBatchInfo: exit with: " + BatchesInfoList);
		return BatchesInfoList;
	}
	
	/**
	 * Builds one entry per case row of the given job, in the order the case-number query returns
	 * them. Each entry is an empty string, then sequence id, case number, JOB_DONE, STATE_ID and
	 * catchword. A case number listed twice gives a second entry built from the same first
	 * matching rows.
	 */
	public List RequestCasesInfo(String BatchID) {
		System.out.println("getCasesInfo: " + BatchID);
		List<List<String>> CasesInfoList = new ArrayList<List<String>>();
		
		String CaseNrQuery = "Select case_number from SRV_IF_BATCH where RENEWAL_JOB_ID = ?";
		
		System.out.println("getCasesInfo: querying for CaseNr within this Batch... : " + BatchID);
		// BatchID is bound as a parameter, and an unknown job gives an empty list and therefore an
		// empty result.
		List<String> CaseNrList = new ArrayList<String>(jdbcTemplate.queryForList(CaseNrQuery, String.class, BatchID));
		System.out.println("getCasesInfo: CaseNrs" + CaseNrList);
		
		for (int i = 0; i < CaseNrList.size(); i++) {
			String CaseNr = CaseNrList.get(i);
			String StateIDQuery = "Select STATE_ID from SRV_IF_BATCH where RENEWAL_JOB_ID = ? and CASE_NUMBER = ?";
			String SequenceIDQuery = "Select SEQUENCE_ID from SRV_IF_BATCH where RENEWAL_JOB_ID = ? and CASE_NUMBER = ?";
			String CatchwordQuery = "Select CATCHWORD from SRV_IF_BATCH where RENEWAL_JOB_ID = ? and CASE_NUMBER = ?";
			String DoneQuery = "Select JOB_DONE from SRV_IF_BATCH where RENEWAL_JOB_ID = ? and CASE_NUMBER = ?";
		
			System.out.println("getCasesInfo: querying for CaseInfo... : " + CaseNr);
			List<String> CaseIDInfoList = new ArrayList<String>();
			// Each value comes from its own query filtered by job and case number, taking the
			// first row. If a lookup throws or finds nothing, the values added so far stay and the
			// error text takes the failing position. A failed sequence-id lookup for case X, for
			// example, leaves just "" and "ERROR with  X".
			try {
				CaseIDInfoList.add("");
				CaseIDInfoList.add(jdbcTemplate.queryForList(SequenceIDQuery, String.class, BatchID, CaseNr).get(0));
				CaseIDInfoList.add(CaseNr);
				CaseIDInfoList.add(jdbcTemplate.queryForList(DoneQuery, String.class, BatchID, CaseNr).get(0));
				CaseIDInfoList.add(jdbcTemplate.queryForList(StateIDQuery, String.class, BatchID, CaseNr).get(0));
				CaseIDInfoList.add(jdbcTemplate.queryForList(CatchwordQuery, String.class, BatchID, CaseNr).get(0));
			} catch (Exception e) {
				System.out.println("getCasesInfo: Error with : " + CaseNr);
				CaseIDInfoList.add("ERROR with  " + CaseNr);
			}
			
			
			System.out.println("getCasesInfo: InfoList: " + CaseIDInfoList);
			CasesInfoList.add(CaseIDInfoList);
		}
		System.out.println(CasesInfoList);
		return CasesInfoList;
	}
	
	
	/**
	 * Reads the log rows of the most recent IF_BATCH_ID through five separate queries, each in
	 * transfer id order, and pairs them by list position. get(i) throws if any list is shorter
	 * than the RECEIVE_DATA list.
	 * Each inner list is [transfer id, reference, pavis_id, result_code].
	 */
	public List RequestPavisInfo() {
		List<List<String>> PavisInfoList = new ArrayList<List<String>>();
		
		// When the log table is empty this is "0", the five queries return empty lists, and the
		// result is an empty list.
		String IFBatchID = RequestRecentIFBatchID();
		System.out.println("LOG: IF_Batch_ID: " + IFBatchID);
		// Each query sorts by TRANSFER_SEQUENCE_ID, which is what lets position i in the five
		// lists refer to the same log row.
		String PavisTransferIDQuery = "Select TRANSFER_SEQUENCE_ID from SRV_IF_BATCH_LOG where IF_BATCH_ID = '" + IFBatchID + "' order by TRANSFER_SEQUENCE_ID";
		String PavisDataQuery = "Select RECEIVE_DATA from SRV_IF_BATCH_LOG where IF_BATCH_ID = '" + IFBatchID + "' order by TRANSFER_SEQUENCE_ID";
		String PavisCaseIDQuery = "Select CASE_ID from SRV_IF_BATCH_LOG where IF_BATCH_ID = '" + IFBatchID + "' order by TRANSFER_SEQUENCE_ID";
		String PavisSendDateQuery = "Select SEND_DATE from SRV_IF_BATCH_LOG where IF_BATCH_ID = '" + IFBatchID + "' order by TRANSFER_SEQUENCE_ID";
		String PavisReceivedDateQuery = "Select RECEIVE_DATE from SRV_IF_BATCH_LOG where IF_BATCH_ID = '" + IFBatchID + "' order by TRANSFER_SEQUENCE_ID";
		
		List<Integer> PavisTransferIDList = new ArrayList<Integer>(jdbcTemplate.queryForList(PavisTransferIDQuery, Integer.class));
		List<String> PavisDataList = new ArrayList<String>(jdbcTemplate.queryForList(PavisDataQuery, String.class));
		List<String> PavisCaseIDList = new ArrayList<String>(jdbcTemplate.queryForList(PavisCaseIDQuery, String.class));
		List<String> PavisSendDateList = new ArrayList<String>(jdbcTemplate.queryForList(PavisSendDateQuery, String.class));
		List<String> PavisReceivedDateList = new ArrayList<String>(jdbcTemplate.queryForList(PavisReceivedDateQuery, String.class));
		
		System.out.println("LOG: PavisSize: " + PavisDataList.size());
		
		for (int i = 0; i < PavisDataList.size(); i++) {
			Integer PavisTransferID = PavisTransferIDList.get(i);
			String PavisData = PavisDataList.get(i);
			String PavisCaseID = PavisCaseIDList.get(i);
			String PavisSendDate = PavisSendDateList.get(i);
			String PavisReceivedDate = PavisReceivedDateList.get(i);
			List<String> PavisCaseInfo = new ArrayList<String>();
			
			System.out.println("LOG: Received Data: "  + PavisData);
			PavisCaseInfo.add(PavisTransferID + "");
			
			try {
				// Takes the text between the first <reference> and the next </reference>. For
				// "<r><reference>A-1</reference></r>", the first split gives "A-1</reference></r>"
				// at index 1 and the second split keeps "A-1". A missing opening tag makes index 1
				// out of range, and a null RECEIVE_DATA throws NullPointerException; both fall
				// through to the placeholder.
				PavisCaseInfo.add(PavisData.split("<reference>")[1].split("</reference>")[0]);
			}catch(Exception e){
				System.out.println("LOG: No reference for: " + (i+1));
				PavisCaseInfo.add("No CaseRef");
			}
			
			try {
				// Each tag has its own try block, so one missing tag replaces only its own
				// position and every entry keeps four items.
				PavisCaseInfo.add(PavisData.split("<pavis_id>")[1].split("</pavis_id>")[0]);
			}catch(Exception e){
				System.out.println("LOG: No Pavis ID for: " + (i+1));
				PavisCaseInfo.add("No PavisID");
			}
			
			try {
				// Rows written by the fallback in RequestWriteToLog carry no result_code, so they
				// show "No Result" here while their reference still parses.
				PavisCaseInfo.add(PavisData.split("<result_code>")[1].split("</result_code>")[0]);
			}catch(Exception e){
				System.out.println("LOG: Result Code for: " + (i+1));
				PavisCaseInfo.add("No Result");
			}
			
			PavisInfoList.add(PavisCaseInfo);
		};
		System.out.println("LOG: " + PavisInfoList);
		return PavisInfoList;
	}

	
			
	/**
	 * Returns the distinct case numbers of one job in descending string order, not numeric order.
	 * "9" comes before "10", and "A2" before "A10".
	 */
	public List RequestBatchDocumentList(String BatchID) {
		String CaseNrQuery = "Select case_number from SRV_IF_BATCH where RENEWAL_JOB_ID = ?";
		
		List<String> CaseNrList = new ArrayList<String>(new HashSet<String>(jdbcTemplate.queryForList(CaseNrQuery, String.class, BatchID)));
		Collections.sort(CaseNrList, Collections.reverseOrder());
		System.out.println(CaseNrList);
		return CaseNrList;
	}
	
	
	/**
	 * Returns the highest RENEWAL_JOB_ID as a string, or "0" when the table is empty. It sorts the
	 * full returned list in place and takes the first element.
	 */
	public String RequestRecentBatchID() {
		String BatchIDQuery = "Select RENEWAL_JOB_ID from SRV_IF_BATCH";
		List<Integer> BatchIDList = jdbcTemplate.queryForList(BatchIDQuery, Integer.class);
		
		Collections.sort(BatchIDList, Collections.reverseOrder());
		String RecentBatchID;
		if (BatchIDList.size() == 0) {
			RecentBatchID = "0";
		}
		else {
			RecentBatchID = String.valueOf(BatchIDList.get(0));
		}
		return RecentBatchID;
	}
	
	
	/**
	 * Works like RequestRecentBatchID but over IF_BATCH_ID in SRV_IF_BATCH_LOG. RequestPavisInfo
	 * uses the result, and "0" leads it to an empty report.
	 */
	public String RequestRecentIFBatchID() {
		String IFBatchIDQuery = "Select IF_BATCH_ID from SRV_IF_BATCH_LOG";
		List<Integer> IFBatchIDList = jdbcTemplate.queryForList(IFBatchIDQuery, Integer.class);
		
		Collections.sort(IFBatchIDList, Collections.reverseOrder());
		String IFBatchID;
		if (IFBatchIDList.size() == 0) {
			IFBatchID = "0";
		}
		else {
			IFBatchID = String.valueOf(IFBatchIDList.get(0));
		}
		return IFBatchID;
	}
	
	/**
	 * 
	 * @param RecentBatchID
	 * @return RequestCaseIDList liefert die Case-IDs aller Cases des gewünschten Batches
	 */
	public List<String> RequestCaseIDList(String RecentBatchID){
		// case_id values come back converted to String, and an unknown batch id gives an empty
		// list.
		String CaseIDQuery = "Select case_id from SRV_IF_BATCH where RENEWAL_JOB_ID = ? order by SEQUENCE_ID";
		return jdbcTemplate.queryForList(CaseIDQuery, String.class, RecentBatchID);
	}
	
	
	/**
	 * Case numbers in sequence id order, with duplicates kept. Callers index this list together
	 * with RequestCaseIDList and RequestSequenceIDList, which return their rows in the same order.
	 */
	public List<String> RequestCaseNrList(String RecentBatchID){
		String CaseNrQuery = "Select case_number from SRV_IF_BATCH where RENEWAL_JOB_ID = ? order by SEQUENCE_ID";
		return jdbcTemplate.queryForList(CaseNrQuery, String.class, RecentBatchID);
	}
	
	
	/**
	 * Sequence ids in ascending order, duplicates kept. Returns an empty list for an unknown batch
	 * id.
	 */
	public List<String> RequestSequenceIDList(String RecentBatchID){
		String SequenceIDQuery = "Select SEQUENCE_ID from SRV_IF_BATCH where RENEWAL_JOB_ID = ? order by SEQUENCE_ID";
		return jdbcTemplate.queryForList(SequenceIDQuery, String.class, RecentBatchID);
	}
	
	
	/**
	 * Inserts one SRV_IF_BATCH_LOG row from a map keyed by column name, where a missing key binds
	 * null for that column. It returns a new empty list in every case where it returns normally.
	 */
	public List<String> RequestWriteToLog(Map<String, String> LogData){
		System.out.println("  Logging: LogData: " + LogData);
		String SendErr = "Problem with Send XML";
		// RecErr wraps the case id in reference tags, so RequestPavisInfo, which reads the text
		// between those tags, still shows the case for a row written by the fallback insert.
		String RecErr = "Problem with Received XML: Case ID:<reference>" + LogData.get("CASE_ID") + "</reference>";
		
		//RENEWAL_JOB_ID, IF_BATCH_ID, CASE_ID, TRANSFER_SEQUENCE_ID, SEND_DATA, RECEIVE_DATA, SEND_DATE, RECEIVE_DATE
		String LogValues = String.format("('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
				LogData.get("RENEWAL_JOB_ID"),
				LogData.get("IF_BATCH_ID"),
				LogData.get("CASE_ID"), 
				LogData.get("TRANSFER_SEQUENCE_ID"), 
				LogData.get("SEND_DATA"), 
				LogData.get("RECEIVE_DATA"),
				LogData.get("SEND_DATE"),
				LogData.get("RECEIVE_DATE"));
		
		// LogValues feeds only this console line; the insert itself binds the same map values as
		// parameters.
		System.out.println("  Logging: LogValues: " + LogValues);
		
		String WriteQuery = "INSERT INTO SRV_IF_BATCH_LOG (RENEWAL_JOB_ID, IF_BATCH_ID, CASE_ID, TRANSFER_SEQUENCE_ID, SEND_DATA, RECEIVE_DATA, SEND_DATE, RECEIVE_DATE)\n" + 
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		
		System.out.println("  Logging: WriteQuery: " + WriteQuery);
		
		try { 
			// Values are bound in the column order of the INSERT list, so the argument order here
			// must match it.
			jdbcTemplate.update(WriteQuery,
					LogData.get("RENEWAL_JOB_ID"),
					LogData.get("IF_BATCH_ID"),
					LogData.get("CASE_ID"),
					LogData.get("TRANSFER_SEQUENCE_ID"),
					LogData.get("SEND_DATA"),
					LogData.get("RECEIVE_DATA"),
					LogData.get("SEND_DATE"),
					LogData.get("RECEIVE_DATE"));
			System.out.println("  Logging: WriteQuery: SUCCESS");
		}catch(Exception e) {
			// fall back to a log row carrying error texts instead of the XML data
			jdbcTemplate.update(WriteQuery,
					LogData.get("RENEWAL_JOB_ID"),
					LogData.get("IF_BATCH_ID"),
					LogData.get("CASE_ID"),
					LogData.get("TRANSFER_SEQUENCE_ID"),
					SendErr,
					RecErr,
					LogData.get("SEND_DATE"),
					LogData.get("RECEIVE_DATE"));
			// If the fallback insert also throws, the exception leaves the method before this line
			// and reaches the caller.
			System.out.println("  Logging: WriteQuery: FAILURE");
		};
		
		// Whether the first insert succeeded or the fallback was used shows only in the console
		// output, not in the return value.
		return new ArrayList<String>();
		
	}
	
	

}
