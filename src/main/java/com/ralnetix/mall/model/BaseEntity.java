/*
 * Empty Serializable base that most of the model types here extend.
 */
package com.ralnetix.mall.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
