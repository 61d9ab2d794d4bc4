package com.brivivex.edu.babysong;

/** 
 * 编译环境配置类  BuildConfig
 */ 
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
