/*
 * Holds one account record: a key, its value, and whether the account is managed or unmanaged.
 */
package com.prisania.t_calendar;

class AccountEntry {
	public String key;
	public String value;
	public AccountType kind;
	
	public AccountEntry(String key, String value, AccountType kind) {
		this.key = key;
		this.value = value;
		this.kind = kind;
	}
}
