// Stand-in of the Paper server API.
package org.bukkit.potion;

public enum PotionEffectType { REGENERATION }
