/*
 * Parses a batch by its tokens alone, without SQL Server's grammar or type checks: tokens are
 * nested by parentheses, cut into statements and IF nodes, and each statement is rewritten into H2
 * text with its count of '?'; T-SQL that no rule covers reaches H2 as written.
 */
package stubs.mssql;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Part of the SQL Server stand-in (see TsqlDriver): turns a T-SQL batch into statements that H2
 * runs, by general rules of T-SQL:
 * - statements end at ';' or where the next statement begins (DECLARE, SET, SELECT, INSERT,
 *   UPDATE, DELETE, IF, BEGIN, END, ELSE outside a CASE), so a batch needs no ';'; other
 *   statements (CREATE, DROP, ...) end at ';' alone;
 * - DECLARE @v type [= x] becomes SET @v = x (or NULL): H2 keeps @v as a session variable;
 * - IF [NOT] EXISTS (...) / IF cond, BEGIN ... END and ELSE become nodes the driver walks;
 * - AS 'x' becomes AS "x", IIF(c, a, b) a CASE, FORMAT(d, 'p') FORMATDATETIME(d, 'p'), INSERT t
 *   INSERT INTO t;
 * - SELECT ... FOR XML PATH('row')[, ROOT('r')][, TYPE] becomes a LISTAGG of one element per
 *   row: a named column gives an element, NULL none, an unnamed one its text; no rows give NULL.
 * Text is escaped as SQL Server's FOR XML escapes it (&amp; &lt; &gt;).
 */
final class Tsql {

    /** One statement for H2; its '?' are the batch's parameters firstParam + 1 onwards. */
    record Stmt(String sql, int firstParam, int params) {}

    /** IF: cond selects 1 or 0; then and otherwise are nodes (otherwise may be null). */
    record If(Stmt cond, Object then, Object otherwise) {}

    private static final Set<String> STARTS = Set.of("DECLARE", "SET", "SELECT", "INSERT", "UPDATE",
            "DELETE", "IF", "BEGIN", "END", "ELSE");

    private final List<Object> items;
    private int pos;
    private int params;

    private Tsql(String batch) {
        items = tree(tokenize(batch), new int[] {0});
    }

    /** The batch as nodes: Stmt, If, or a List of nodes (a BEGIN ... END block). */
    static List<Object> parse(String batch) {
        return new Tsql(batch).block(false);
    }

    private List<Object> block(boolean untilEnd) {
        List<Object> nodes = new ArrayList<>();
        while (pos < items.size()) {
            String w = word(items.get(pos));
            if (w.equals(";")) {
                pos++;
            } else if (untilEnd && w.equals("END")) {
                pos++;
                return nodes;
            } else {
                nodes.add(statement());
            }
        }
        return nodes;
    }

    private Object statement() {
        String w = word(items.get(pos));
        if (w.equals("BEGIN")) {
            pos++;
            return block(true);
        }
        if (w.equals("IF")) {
            pos++;
            List<Object> cond = new ArrayList<>(List.of("SELECT CASE WHEN"));
            while (pos < items.size() && !STARTS.contains(word(items.get(pos)))) {
                cond.add(items.get(pos++));
            }
            cond.add("THEN 1 ELSE 0 END");
            Stmt test = stmt(cond);
            Object then = statement();
            while (pos < items.size() && word(items.get(pos)).equals(";")) {
                pos++;
            }
            boolean otherwise = pos < items.size() && word(items.get(pos)).equals("ELSE");
            if (otherwise) {
                pos++;
            }
            return new If(test, then, otherwise ? statement() : null);
        }
        List<Object> tokens = new ArrayList<>(List.of(items.get(pos++)));
        int cases = 0;
        while (pos < items.size()) {
            Object item = items.get(pos);
            String u = word(item);
            if (u.equals(";") || cases == 0 && startsStatement(u, tokens)) {
                break;
            }
            cases += u.equals("CASE") ? 1 : u.equals("END") ? -1 : 0;
            tokens.add(item);
            pos++;
        }
        if (!w.equals("DECLARE")) {
            return stmt(tokens);
        }
        List<Object> sets = new ArrayList<>();
        for (List<Object> variable : split(tokens.subList(1, tokens.size()), ",")) {
            int eq = variable.indexOf("=");
            // Unlike SQL Server, where a DECLARE'd variable lives only for its batch, this sets an
            // H2 session variable, so its value outlasts the batch on the same connection until
            // set again.
            List<Object> set = new ArrayList<>(List.of("SET", variable.get(0), "="));
            set.addAll(eq < 0 ? List.of("NULL") : variable.subList(eq + 1, variable.size()));
            sets.add(stmt(set));
        }
        return sets;
    }

    private static boolean startsStatement(String word, List<Object> tokens) {
        String first = word(tokens.get(0));
        if (!STARTS.contains(word) || !STARTS.contains(first)) {
            return false;
        }
        if (word.equals("SET")) {
            return !first.equals("UPDATE") || tokens.stream().anyMatch(t -> word(t).equals("SET"));
        }
        if (word.equals("SELECT")) {
            String before = word(tokens.get(tokens.size() - 1));
            return !first.equals("INSERT") && !Set.of("UNION", "ALL", "EXCEPT", "INTERSECT").contains(before);
        }
        return true;
    }

    private Stmt stmt(List<Object> tokens) {
        int count = count(tokens);
        Stmt stmt = new Stmt(render(rewrite(tokens)), params, count);
        params += count;
        return stmt;
    }

    @SuppressWarnings("unchecked")
    private static int count(List<Object> items) {
        int count = 0;
        for (Object item : items) {
            count += item instanceof List<?> group ? count((List<Object>) group) : "?".equals(item) ? 1 : 0;
        }
        return count;
    }

    static List<String> tokenize(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (s.startsWith("--", i) || s.startsWith("/*", i)) {
                j = c == '-' ? s.indexOf('\n', i) : s.indexOf("*/", i) + 2;
                i = j < 2 ? n : j;
                continue;
            }
            if (c == '\'' || (c == 'N' || c == 'n') && j < n && s.charAt(j) == '\'') {
                int k = s.indexOf('\'', i) + 1;
                while (true) {
                    int q = s.indexOf('\'', k);
                    if (q < 0 || q + 1 >= n || s.charAt(q + 1) != '\'') {
                        j = q < 0 ? n : q + 1;
                        break;
                    }
                    k = q + 2;
                }
            } else if (c == '[' || c == '"') {
                j = s.indexOf(c == '[' ? ']' : '"', j) + 1;
            } else if (Character.isLetterOrDigit(c) || "_@#".indexOf(c) >= 0) {
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_@#$".indexOf(s.charAt(j)) >= 0
                        || Character.isDigit(c) && s.charAt(j) == '.')) {
                    j++;
                }
            } else if ("<>!=|".indexOf(c) >= 0) {
                while (j < n && "<>=|".indexOf(s.charAt(j)) >= 0) {
                    j++;
                }
            }
            out.add(s.substring(i, j));
            i = j;
        }
        return out;
    }

    /** Tokens nested by parentheses: a List is the content of one ( ... ). */
    private static List<Object> tree(List<String> tokens, int[] at) {
        List<Object> out = new ArrayList<>();
        while (at[0] < tokens.size()) {
            String t = tokens.get(at[0]++);
            if (t.equals(")")) {
                return out;
            }
            out.add(t.equals("(") ? tree(tokens, at) : t);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static String render(List<Object> items) {
        StringJoiner joined = new StringJoiner(" ");
        for (Object item : items) {
            joined.add(item instanceof List<?> group ? "(" + render((List<Object>) group) + ")" : (String) item);
        }
        return joined.toString();
    }

    private static String word(Object item) {
        return item instanceof String s ? s.toUpperCase() : item == null ? "" : "(";
    }

    private static List<List<Object>> split(List<Object> items, String separator) {
        List<List<Object>> parts = new ArrayList<>(List.of(new ArrayList<>()));
        for (Object item : items) {
            if (separator.equals(item)) {
                parts.add(new ArrayList<>());
            } else {
                parts.get(parts.size() - 1).add(item);
            }
        }
        return parts;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rewrite(List<Object> items) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            Object next = i + 1 < items.size() ? items.get(i + 1) : null;
            String w = word(item);
            if (item instanceof List<?> group) {
                out.add(rewrite((List<Object>) group));
            } else if (w.equals("IIF") && next instanceof List<?> group) {
                List<List<Object>> args = split(rewrite((List<Object>) group), ",");
                out.add("CASE WHEN");
                out.addAll(args.get(0));
                out.add("THEN");
                out.addAll(args.get(1));
                out.add("ELSE");
                out.addAll(args.get(2));
                out.add("END");
                i++;
            } else if (w.equals("FORMAT") && next instanceof List) {
                out.add("FORMATDATETIME");
            } else if (w.startsWith("'") && i > 0 && word(items.get(i - 1)).equals("AS")) {
                out.add('"' + unquote(item) + '"');
            } else {
                out.add(item);
                if (w.equals("INSERT") && !word(next).equals("INTO")) {
                    out.add("INTO");
                }
            }
        }
        return forXml(out);
    }

    private static List<Object> forXml(List<Object> items) {
        int f = indexOf(items, "FOR", 0);
        if (f < 0 || f + 1 >= items.size() || !word(items.get(f + 1)).equals("XML")) {
            return items;
        }
        String row = "row";
        String root = null;
        int end = f + 2;
        for (; end < items.size(); end++) {
            String w = word(items.get(end));
            if (w.equals("PATH") || w.equals("ROOT")) {
                String name = w.equals("PATH") ? "row" : "root";
                if (end + 1 < items.size() && items.get(end + 1) instanceof List<?> g && !g.isEmpty()) {
                    name = unquote(g.get(0));
                    end++;
                }
                row = w.equals("PATH") ? name : row;
                root = w.equals("ROOT") ? name : root;
            } else if (!w.equals("TYPE") && !w.equals(",")) {
                break;
            }
        }
        int select = indexOf(items, "SELECT", 0);
        int from = indexOf(items, "FROM", select);
        from = from < 0 || from > f ? f : from;
        boolean distinct = word(items.get(select + 1)).equals("DISTINCT");
        List<Object> element = new ArrayList<>(List.of(row.isEmpty() ? "''" : "'<" + row + ">'"));
        for (List<Object> column : split(items.subList(select + (distinct ? 2 : 1), from), ",")) {
            int n = column.size();
            Object last = column.get(n - 1);
            String before = n > 1 ? word(column.get(n - 2)) : ".";
            String name = null;
            List<Object> expr = column;
            // A column name starting with @ or holding / becomes an element named exactly as
            // written, where SQL Server's FOR XML PATH would make an attribute or nested elements
            // of it.
            if (isName(last) && (before.equals(".") || before.equals("AS") || before.equals("(") || isName(column.get(n - 2)))) {
                name = unquote(last);
                expr = before.equals(".") ? column : column.subList(0, before.equals("AS") ? n - 2 : n - 1);
            }
            String text = "REPLACE(REPLACE(REPLACE(CAST(" + render(expr)
                    + " AS VARCHAR), '&', '&amp;'), '<', '&lt;'), '>', '&gt;')";
            element.add("|| COALESCE(" + (name == null ? text : "'<" + name + ">' || " + text + " || '</" + name + ">'") + ", '')");
        }
        element.add(row.isEmpty() ? "" : "|| '</" + row + ">'");
        String rows = "LISTAGG(" + (distinct ? "DISTINCT " : "") + render(element) + ", '')";
        List<Object> out = new ArrayList<>(items.subList(0, select + 1));
        out.add(root == null ? rows : "'<" + root + ">' || " + rows + " || '</" + root + ">'");
        out.addAll(items.subList(from, f));
        out.addAll(items.subList(end, items.size()));
        return out;
    }

    private static int indexOf(List<Object> items, String word, int from) {
        for (int i = Math.max(from, 0); i < items.size(); i++) {
            if (word(items.get(i)).equals(word)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isName(Object item) {
        String w = word(item);
        return !w.isEmpty() && !w.equals("END") && (Character.isLetter(w.charAt(0)) || "_[\"".indexOf(w.charAt(0)) >= 0);
    }

    private static String unquote(Object item) {
        String s = (String) item;
        return "'[\"".indexOf(s.charAt(0)) >= 0 ? s.substring(1, s.length() - 1) : s;
    }
}
