/*
 * Plain data holder; the three-argument constructor leaves postId null, and the no-argument one
 * leaves every field null.
 */
package com.cydatix.yingqiu.plugins;

public class OpenH5ParamBean{

    public String type;
    public String name;
    public String token;
    public String postId;

    public OpenH5ParamBean(String type, String name,String token) {
        this.type =type;
        this.name =name;
        this.token = token;
    }

    public OpenH5ParamBean() {

    }
}
