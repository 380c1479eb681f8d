/*
 * A plain holder for the three hex-string parts of a wrapped device message: header, command and
 * payload. Any of them may be null or empty.
 */
package com.dortano.multicriteriasdk.msg.wxWlone;

public class WxWlOneMsg {
  private String header;
  private String command;
  private String payload;

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }
}
