/*
 * Maps one saved login account to a row of the SQLite table login_accountinfo through OrmLite
 * annotations. DbHelper creates the table and hands out the DAO that reads and writes these
 * objects, and the class holds no logic beyond its getters and setters.
 */
package com.telralor.game.login;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved account of the login screen, a row of login_accountinfo. The timestamp is the time the
 * row was made, so the newest saves come first.
 */
@DatabaseTable(tableName = "login_accountinfo")
public class AccountEntity {
    /**
     * The account id is the primary key, so the table keeps at most one row per account.
     */
    @DatabaseField(id = true, columnName = "accountid")
    private String accountId;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "userheader")
    private String userHeader;
    @DatabaseField(columnName = "password_length")
    private Integer passwordLength;
    /**
     * Set when the object is built; OrmLite overwrites it with the stored value when it loads a
     * row.
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp = System.currentTimeMillis();

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public void setPasswordLength(Integer passwordLength) {
        this.passwordLength = passwordLength;
    }
}
