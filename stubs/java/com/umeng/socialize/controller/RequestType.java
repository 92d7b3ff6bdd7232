/*
 * Stand-in for the Umeng social SDK's request kind.
 */
package com.umeng.socialize.controller;

public enum RequestType { SOCIAL }
