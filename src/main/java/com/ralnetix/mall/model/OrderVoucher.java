/*
 * Declares a voucher type with no fields of its own; whatever it carries is inherited from
 * BaseEntity.
 */
package com.ralnetix.mall.model;

@SuppressWarnings("serial")
public class OrderVoucher extends  BaseEntity {
}
