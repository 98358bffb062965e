/*
 * Port reachability result; it adds nothing to IGGServletResult.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

public class IGGPortReachableResult extends IGGServletResult {
}
