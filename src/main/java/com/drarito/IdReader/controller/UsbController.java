package com.drarito.IdReader.controller;

/**
 * The USB link to a reader. Only its type is used: no read reaches the USB branch.
 */
public class UsbController {
}
