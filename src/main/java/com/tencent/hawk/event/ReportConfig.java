package com.tencent.hawk.event;

/** Where the event sender uploads its batches. */
public final class ReportConfig {
  private final String uploadUrl;

  public ReportConfig(String uploadUrl) {
    this.uploadUrl = uploadUrl;
  }

  public String getUploadUrl() {
    return uploadUrl;
  }
}
