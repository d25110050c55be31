/*
 * Stores users in a single table on SQLite or MySQL, through the MariaDB driver for MySQL, and
 * keeps saved inventories in a second table whose name comes from the first. One lazily opened
 * connection is kept in a field and reused by every method. The methods are synchronized on this
 * object, so callers on different threads never share the connection at the same moment. The user
 * enum gives both the table schema and the parameter order of the insert and update statements, so
 * the two always match. createTables must run before any read or write, and close drops the
 * connection so the next call opens a fresh one.
 */
package com.Quarilor.CMI.Modules.DataBase;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The users table, in SQLite or MySQL.
 */
public class DBDAO {

    /**
     * Chooses the JDBC driver class and the syntax of the auto-increment id column.
     */
    public enum DataBaseType {
	SqLite, MySQL
    }

    /**
     * The columns of the users table beside its id.
     */
    public enum UserTablesFields {
	player_uuid("varchar(36)"), username("varchar(16)"), LastLoginTime("bigint"), LastLogoffTime("bigint"), TotalPlayTime("bigint"),
	Balance("double"), Economy("text"), Homes("text"), Ips("text"), LockedIps("text"), LogOutLocation("text"), DeathLocation("text"),
	TeleportLocation("text"), Kits("text"), Mail("text"), Notes("text"), Ignores("text"), Cooldowns("text"), Charges("text"),
	UserMeta("text"), Skin("text"), Rank("text"), Votifier("int"), JoinedCounter("int"), PlaytimeOptimized("text"), pTime("text"),
	FlightCharge("text"), flightChargeEnabled("int"), Flying("int"), tFly("bigint"), tGod("bigint"), Glow("text"), Vanish("text"),
	Spy("int"), CommandSpy("int"), Cuffed("int"), Jail("text"), JailedUntil("bigint"), JailReason("text"), AlertReason("text"),
	AlertUntil("bigint"), BanReason("text"), BannedUntil("bigint"), BannedAt("bigint"), BannedBy("text"), FakeAccount("int"),
	noPayToggled("int"), teleportToggled("int"), TagSound("int"), SignShiftEdit("int"),
	MutedUntil("bigint"), ShadowMutedUntil("bigint"), MutedReason("text"), Warnings("text"),
	NickName("text"), NamePlate("text"),
	PreviousNames("text"),
	PlayTimeRewards("text");

	private final String type;

	UserTablesFields(String type) {
	    this.type = type;
	}

	public String getType() {
	    return type;
	}
    }

    /**
     * The constructor leaves the connection null; getConnection opens it on first use and opens it
     * again after it was closed.
     */
    private final DataBaseType dbType;
    private final String url;
    private final String user;
    private final String password;
    private final String table;
    private Connection connection;

    public DBDAO(DataBaseType dbType, String url, String user, String password, String prefix) {
	this.dbType = dbType;
	this.url = url;
	this.user = user;
	this.password = password;
	// With prefix "CMI_" the table is "CMI_users", and with an empty prefix it is "users".
	// inventoryTable depends on this "users" suffix.
	this.table = prefix + "users";
    }

    private synchronized Connection getConnection() throws SQLException {
	try {
	    // Loaded through the plugin's own class loader, which the server's DriverManager can't see into.
	    Class.forName(dbType == DataBaseType.MySQL ? "org.mariadb.jdbc.Driver" : "org.sqlite.JDBC");
	} catch (ClassNotFoundException e) {
	    // Wrapping the missing driver lets callers handle a single exception type.
	    throw new SQLException(e);
	}
	// A null user means URL-only credentials, which is what DBManager passes for SQLite.
	if (connection == null || connection.isClosed())
	    connection = user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
	return connection;
    }

    public synchronized void close() {
	try {
	    if (connection != null)
		connection.close();
	} catch (SQLException e) {
	    e.printStackTrace();
	}
	// Nulling the field makes the next getConnection open a new connection instead of using the
	// closed one.
	connection = null;
    }

    /**
     * Creates the users table, and adds the columns an older table lacks.
     */
    public synchronized void createTables() throws SQLException {
	// The id column must be spelled differently on each engine; every other column is the same on
	// both.
	StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id "
	    + (dbType == DataBaseType.MySQL ? "INT NOT NULL AUTO_INCREMENT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT"));
	for (UserTablesFields one : UserTablesFields.values())
	    sql.append(", ").append(one.name()).append(' ').append(one.getType());
	sql.append(')');
	try (Statement st = getConnection().createStatement()) {
	    st.executeUpdate(sql.toString());
	}
	List<String> existing = new ArrayList<>();
	// WHERE 1=0 returns no rows but still gives the result metadata, so the existing column names
	// are read without loading any data. They are lowercased so the match ignores case differences
	// between engines.
	try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
	    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
		existing.add(rs.getMetaData().getColumnName(i).toLowerCase());
	}
	// Only missing columns are added. Existing columns, and extra columns no constant names, are
	// left as they are.
	for (UserTablesFields one : UserTablesFields.values()) {
	    if (existing.contains(one.name().toLowerCase()))
		continue;
	    try (Statement st = getConnection().createStatement()) {
		st.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + one.name() + " " + one.getType());
	    }
	}
    }

    /**
     * Builds the user from its uuid and name columns, then passes every non-null column to
     * setDbValue. A null column leaves whatever CMIUser already holds.
     */
    private static CMIUser read(ResultSet rs) throws SQLException {
	CMIUser user = new CMIUser(UUID.fromString(rs.getString(UserTablesFields.player_uuid.name())), rs.getString(UserTablesFields.username.name()));
	user.setId(rs.getInt("id"));
	for (UserTablesFields one : UserTablesFields.values()) {
	    Object value = rs.getObject(one.name());
	    if (value != null)
		user.setDbValue(one, value);
	}
	return user;
    }

    public synchronized List<CMIUser> loadUsers() throws SQLException {
	List<CMIUser> list = new ArrayList<>();
	try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
	    while (rs.next())
		list.add(read(rs));
	}
	return list;
    }

    /**
     * Inserts a new user, or updates it once it has an id: every column gets the user's value.
     */
    public synchronized void saveUser(CMIUser user) throws SQLException {
	UserTablesFields[] fields = UserTablesFields.values();
	StringBuilder sql = new StringBuilder();
	// An id of 0 means the user has no row yet. With N fields, the insert gets N placeholders,
	// while the update gets N "col = ?" pairs plus the id as parameter N+1.
	if (user.getId() == 0) {
	    StringBuilder marks = new StringBuilder();
	    for (UserTablesFields one : fields) {
		sql.append(sql.length() == 0 ? "" : ", ").append(one.name());
		marks.append(marks.length() == 0 ? "?" : ", ?");
	    }
	    // The column list is built first and the statement head is inserted in front of it
	    // afterwards, so the same loop style serves both statements.
	    sql.insert(0, "INSERT INTO " + table + " (").append(") VALUES (").append(marks).append(')');
	} else {
	    for (UserTablesFields one : fields)
		sql.append(sql.length() == 0 ? "" : ", ").append(one.name()).append(" = ?");
	    sql.insert(0, "UPDATE " + table + " SET ").append(" WHERE id = ?");
	}
	try (PreparedStatement ps = getConnection().prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
	    // Parameter i+1 binds field i, in the same enum order the SQL text was built in.
	    for (int i = 0; i < fields.length; i++)
		ps.setObject(i + 1, user.getDbValue(fields[i]));
	    if (user.getId() != 0)
		ps.setInt(fields.length + 1, user.getId());
	    ps.executeUpdate();
	    // The generated id is stored on the user, so the user's next save takes the update branch
	    // and does not insert a second row.
	    if (user.getId() == 0)
		try (ResultSet keys = ps.getGeneratedKeys()) {
		    if (keys.next())
			user.setId(keys.getInt(1));
		}
	}
    }

    /**
     * The ids of the users who logged off last, newest first: count rows from offset.
     */
    private synchronized List<Integer> getLastLogOffIds(int offset, int count) throws SQLException {
	List<Integer> ids = new ArrayList<>();
	// Rows with a null logoff time are skipped. With offset 10 and count 10 this returns the 11th
	// to 20th most recent.
	try (PreparedStatement ps = getConnection().prepareStatement("SELECT id FROM " + table + " WHERE " + UserTablesFields.LastLogoffTime.name()
	    + " IS NOT NULL ORDER BY " + UserTablesFields.LastLogoffTime.name() + " DESC LIMIT ? OFFSET ?")) {
	    ps.setInt(1, count);
	    ps.setInt(2, offset);
	    try (ResultSet rs = ps.executeQuery()) {
		while (rs.next())
		    ids.add(rs.getInt(1));
	    }
	}
	return ids;
    }

    /**
     * The known users who logged off last, newest first, as the player manager holds them.
     */
    public LinkedHashSet<CMIUser> getLastLogOffList(int offset, int count) {
	LinkedHashSet<CMIUser> list = new LinkedHashSet<>();
	try {
	    List<Integer> ids = getLastLogOffIds(offset, count);
	    for (Integer id : ids)
		for (CMIUser one : CMI.getInstance().getPlayerManager().getAllUsers().values())
		    if (one.getId() == id)
			list.add(one);
	} catch (SQLException e) {
	    e.printStackTrace();
	}
	return list;
    }

    /**
     * Deletes the user's row; false when there was none.
     */
    public synchronized boolean removeUser(int id) {
	try (PreparedStatement ps = getConnection().prepareStatement("DELETE FROM " + table + " WHERE id = ?")) {
	    ps.setInt(1, id);
	    // The row count tells whether a row matched the id. Errors also give false.
	    return ps.executeUpdate() > 0;
	} catch (SQLException e) {
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * Gives each of the two rows the other's uuid and name, so each player gets the other's data.
     */
    public synchronized void switchUsers(CMIUser a, CMIUser b) throws SQLException {
	String sql = "UPDATE " + table + " SET " + UserTablesFields.player_uuid.name() + " = ?, " + UserTablesFields.username.name() + " = ? WHERE id = ?";
	try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
	    ps.setString(1, b.getUniqueId().toString());
	    ps.setString(2, b.getName());
	    ps.setInt(3, a.getId());
	    ps.addBatch();
	    ps.setString(1, a.getUniqueId().toString());
	    ps.setString(2, a.getName());
	    ps.setInt(3, b.getId());
	    ps.addBatch();
	    ps.executeBatch();
	}
    }

    /**
     * Null when no row has this id.
     */
    public synchronized CMIUser loadUser(int id) throws SQLException {
	try (PreparedStatement ps = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE id = ?")) {
	    ps.setInt(1, id);
	    try (ResultSet rs = ps.executeQuery()) {
		return rs.next() ? read(rs) : null;
	    }
	}
    }

    private String inventoryTable() {
	// Replaces the trailing "users": "CMI_users" becomes "CMI_inventories", and "users" becomes
	// "inventories".
	return table.substring(0, table.length() - "users".length()) + "inventories";
    }

    /**
     * The table of saved inventories: one row per owner, his inventories as one text.
     */
    public synchronized void createInventoryTable() throws SQLException {
	try (Statement st = getConnection().createStatement()) {
	    // player_uuid is the primary key, which lets REPLACE INTO in saveInventories overwrite an
	    // owner's row instead of adding a second one.
	    st.executeUpdate("CREATE TABLE IF NOT EXISTS " + inventoryTable() + " (player_uuid varchar(36) NOT NULL PRIMARY KEY, inventories text)");
	}
    }

    /**
     * On an SQL error the trace is printed and the rows read so far are returned.
     */
    public synchronized Map<UUID, String> loadInventories() {
	Map<UUID, String> map = new LinkedHashMap<>();
	try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT player_uuid, inventories FROM " + inventoryTable())) {
	    while (rs.next())
		map.put(UUID.fromString(rs.getString(1)), rs.getString(2));
	} catch (SQLException e) {
	    e.printStackTrace();
	}
	return map;
    }

    /**
     * Writes the owner's saved inventories; an empty text removes his row.
     */
    public synchronized void saveInventories(UUID uuid, String inventories) throws SQLException {
	String sql = inventories == null || inventories.isEmpty() ? "DELETE FROM " + inventoryTable() + " WHERE player_uuid = ?"
	    : "REPLACE INTO " + inventoryTable() + " (player_uuid, inventories) VALUES (?, ?)";
	try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
	    ps.setString(1, uuid.toString());
	    // The second parameter is bound only for REPLACE, because the DELETE statement has a
	    // single placeholder.
	    if (inventories != null && !inventories.isEmpty())
		ps.setString(2, inventories);
	    ps.executeUpdate();
	}
    }
}
