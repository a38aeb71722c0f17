/*
 * An empty serializable type that carries only a fixed serialization version.
 */
package com.zenvetra.model;

import java.io.Serializable;

public class CusUri implements Serializable {

	private static final long serialVersionUID = 2345L;
}
