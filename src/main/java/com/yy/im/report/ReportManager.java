/*
 * Empty public class in the report package; it declares no fields or methods.
 */
package com.yy.im.report;

public class ReportManager {
}
