/*
 * Holds the intent extra key under which an account value is passed between screens.
 */
package com.drabetor.main.model;

public interface Extras {

    // 账号
    String EXTRA_ACCOUNT = "account";

}
