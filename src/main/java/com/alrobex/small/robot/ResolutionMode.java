/*
 * Two constants, one for each resolution that IO 30 can request.
 */
package com.alrobex.small.robot;

/**
 * The resolution last requested with IO 30, read back when the reply arrives.
 */
public enum ResolutionMode {
	SET_TO_HD, SET_TO_NORMAL
}
