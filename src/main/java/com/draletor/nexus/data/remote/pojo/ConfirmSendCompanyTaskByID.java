package com.draletor.nexus.data.remote.pojo;

/**
 * Same shape as Message: errcode and errmsg only.
 */
public class ConfirmSendCompanyTaskByID extends Message {
}
