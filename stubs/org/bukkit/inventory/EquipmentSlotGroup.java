// Stand-in of the Paper server API.
package org.bukkit.inventory;

public enum EquipmentSlotGroup { ANY }
