/*
 * Serves jdbc:tsql: URLs by opening an H2 connection and wrapping it in a dynamic proxy.
 * createStatement, and any prepareStatement whose SQL Tsql.parse does not reduce to a single
 * Tsql.Stmt, get a Batch proxy; every other call goes straight to H2, with a single statement's
 * SQL swapped for its rewritten form. Batch records indexed setter calls and replays each one,
 * renumbered from 1, on the H2 statement that owns that parameter when it runs the parsed nodes.
 */
package stubs.mssql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for Microsoft SQL Server, which these machines can't run: a JDBC driver for URLs
 * jdbc:tsql:&lt;H2 URL&gt; that keeps the data in H2 (MSSQLServer mode) and runs the T-SQL batches
 * the service sends, split and rewritten by Tsql. Plain SQL passes through to H2. Test classpath
 * only; the real database is reached through mssql-jdbc.
 */
public class TsqlDriver implements Driver {

    private static final String PREFIX = "jdbc:tsql:";

    static {
        try {
            DriverManager.registerDriver(new TsqlDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection h2 = new org.h2.Driver().connect("jdbc:" + url.substring(PREFIX.length()), info);
        return proxy(Connection.class, (self, method, args) -> {
            if (method.getName().equals("createStatement")) {
                return proxy(PreparedStatement.class, new Batch(h2, null));
            }
            if (method.getName().equals("prepareStatement")) {
                List<Object> nodes = Tsql.parse((String) args[0]);
                if (nodes.size() != 1 || !(nodes.get(0) instanceof Tsql.Stmt stmt)) {
                    return proxy(PreparedStatement.class, new Batch(h2, nodes));
                }
                args[0] = stmt.sql();
            }
            return method.invoke(h2, args);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(TsqlDriver.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            try {
                return handler.invoke(self, method, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /** A statement of several T-SQL statements: runs them in order on H2, the last result counts. */
    private static class Batch implements InvocationHandler {
        private final Connection h2;
        private List<Object> nodes;
        private final Map<Integer, Object[]> params = new HashMap<>();
        private final List<Statement> opened = new ArrayList<>();
        private Object result;

        Batch(Connection h2, List<Object> nodes) {
            this.h2 = h2;
            this.nodes = nodes;
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.startsWith("execute")) {
                if (args != null && args.length > 0 && args[0] instanceof String sql) {
                    nodes = Tsql.parse(sql);
                }
                result = run(nodes, null);
                return name.equals("executeQuery") ? result : name.equals("execute") ? result instanceof ResultSet
                        : result instanceof Integer count ? count : 0;
            }
            switch (name) {
                case "getResultSet":
                    return result instanceof ResultSet ? result : null;
                case "getUpdateCount":
                    return result instanceof Integer ? result : -1;
                // Unlike a SQL Server JDBC statement, which steps through each result of a
                // multi-statement batch, this proxy reports no further results, so only the last
                // statement's result can be read.
                case "getMoreResults":
                // isClosed stays false even after close, unlike a JDBC statement, which reports
                // true once closed.
                case "isClosed":
                    return false;
                case "clearParameters":
                    params.clear();
                    return null;
                case "getWarnings":
                case "clearWarnings":
                    return null;
                case "close":
                    for (Statement statement : opened) {
                        statement.close();
                    }
                    return null;
                default:
                    if (name.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer index) {
                        params.put(index, new Object[] {method, args});
                        return null;
                    }
                    if (name.startsWith("set")) {
                        return null;
                    }
                    throw new SQLFeatureNotSupportedException(name);
            }
        }

        private Object run(List<?> nodes, Object last) throws Exception {
            for (Object node : nodes) {
                if (node instanceof Tsql.Stmt stmt) {
                    PreparedStatement statement = h2.prepareStatement(stmt.sql());
                    opened.add(statement);
                    for (int i = 1; i <= stmt.params(); i++) {
                        Object[] set = params.get(stmt.firstParam() + i);
                        Object[] args = ((Object[]) set[1]).clone();
                        args[0] = i;
                        ((Method) set[0]).invoke(statement, args);
                    }
                    last = statement.execute() ? statement.getResultSet() : (Object) statement.getUpdateCount();
                } else if (node instanceof Tsql.If test) {
                    ResultSet cond = (ResultSet) run(List.of(test.cond()), null);
                    cond.next();
                    Object branch = cond.getInt(1) == 1 ? test.then() : test.otherwise();
                    last = branch == null ? last : run(List.of(branch), last);
                } else {
                    last = run((List<?>) node, last);
                }
            }
            return last;
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
