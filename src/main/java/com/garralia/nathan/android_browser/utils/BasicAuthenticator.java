/*
 * Answers every java.net authentication challenge with the single user name and password given to
 * the constructor. The requesting host is only logged, never checked.
 */
package com.garralia.nathan.android_browser.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class BasicAuthenticator extends Authenticator {

    String userName;
    String password;

    public BasicAuthenticator(String userName, String password) {
        super();
        System.out.println("初始化");
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        String requestingHost = getRequestingHost();
        System.out.println("触发验证requestingHost-->" + requestingHost);
        // password must be non-null, since it is converted to a char array on every challenge.
        return new PasswordAuthentication(userName, password.toCharArray());
    }

}
