/* Stand-in for the web ERP platform (not its code): the bill being saved. */
package com.meltavan.platform.bill;

public class Bill {
}
