package stubs.mssql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Part of the SQL Server stand-in (see TsqlDriver): the database's functions dbo.FN_PAVIS_NAMES
 * and dbo.fn_pavis_owner, registered by mssql-schema.sql and computed from the name tables
 * (casting, dv_names_basic; role 1 is the owner).
 */
public final class CaseNameFunctions {

    /** The names query, written in T-SQL (FOR XML) and translated for H2 once. */
    private static final String NAMES = ((Tsql.Stmt) Tsql.parse("SELECT c.ROLE_TYPE_ID role_type_id, n.NAME name,"
            + " n.STATE_ID country_id FROM casting c JOIN dv_names_basic n ON n.NAME_ID = c.ACTOR_ID AND n.LANGUAGE_ID = 3"
            + " WHERE c.CASE_ID = ? FOR XML PATH('names_row'), ROOT('names')").get(0)).sql();

    private CaseNameFunctions() {
    }

    /** The case's names as one &lt;names&gt; element, a names_row each; null when it has none. */
    public static String pavisNames(Connection conn, Integer caseId) throws SQLException {
        return first(conn, NAMES, caseId);
    }

    /** The names of the case's owners, joined by "; ". */
    public static String pavisOwner(Connection conn, Integer caseId) throws SQLException {
        return first(conn, "SELECT LISTAGG(n.NAME, '; ') FROM casting c JOIN dv_names_basic n"
                + " ON n.NAME_ID = c.ACTOR_ID AND n.LANGUAGE_ID = 3 WHERE c.CASE_ID = ? AND c.ROLE_TYPE_ID = 1", caseId);
    }

    private static String first(Connection conn, String sql, Integer caseId) throws SQLException {
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            statement.setObject(1, caseId);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
