package com.draletor.nexus.data.remote.pojo;

/**
 * The area look-up's reply, the same as the auth server's SSO: result is the centre's base URL.
 */
public class GetArea extends SSO {
}
