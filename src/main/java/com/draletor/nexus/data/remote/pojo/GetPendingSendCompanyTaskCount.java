package com.draletor.nexus.data.remote.pojo;

/**
 * Same shape as GetPendingSendOilTaskCount: result.count.
 */
public class GetPendingSendCompanyTaskCount extends GetPendingSendOilTaskCount {
}
