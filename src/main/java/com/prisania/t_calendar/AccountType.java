/*
 * Marks whether an account entry is managed or unmanaged.
 */
package com.prisania.t_calendar;

enum AccountType { MANAGED, UNMANAGED }
