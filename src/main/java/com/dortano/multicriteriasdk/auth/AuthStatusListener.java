/*
 * Receives the authentication result as an AuthStatus built from a code and a message.
 */
package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.utils.AuthStatus;

/**
 * 认证结果回调
 */
public interface AuthStatusListener {
    void onAuthStatus(AuthStatus status);
}
