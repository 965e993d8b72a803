/*
 * Empty base class whose only role is making subclasses Serializable.
 */
package com.zt.callforbids.address;

import java.io.Serializable;

public class ModuleBase implements Serializable {

}
