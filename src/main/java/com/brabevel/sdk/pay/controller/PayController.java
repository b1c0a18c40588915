/*
 * Declares an empty class that has no fields or methods.
 */
package com.brabevel.sdk.pay.controller;

public class PayController {

}
