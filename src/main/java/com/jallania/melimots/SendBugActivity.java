/*
 * Reuses the library's bug report activity under this package, unchanged.
 */
package com.jallania.melimots;

public class SendBugActivity extends com.jallania.tmglibrary.SendBugActivity {
}
