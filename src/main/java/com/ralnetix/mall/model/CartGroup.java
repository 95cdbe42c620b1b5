package com.ralnetix.mall.model;

/**
 * Warehouse header row in the cart list; local only, not read from JSON.
 */
public class CartGroup extends BaseEntity {
	private long warehouseId;
	private String name;
	private boolean checked;

	public CartGroup(long warehouseId, String name) {
		this.warehouseId = warehouseId;
		this.name = name;
	}

	public long getWarehouseId() {
		return warehouseId;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
