/*
 * Plain data holder; platform defaults to "android", the other strings to null and agentId to 0.
 */
package com.cydatix.yingqiu.plugins;

public class FindPluginParamBean {
    public String platform="android";
    public String version;
    public String token;
    public String uuid;
    public String appVersion;
    public String apiHost;
    public long agentId;
}
