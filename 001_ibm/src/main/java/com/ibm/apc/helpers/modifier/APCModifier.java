package com.ibm.apc.helpers.modifier;

public interface APCModifier<T> {

  /**
   * The name of the modifier
   *
   * @return modifier name
   */
  String getName();

  /**
   * Transform the input map
   *
   * @param map to be modified
   * @return modified map
   */
  T visitMap(T map);

  APCModifierType getTypeOfModifier();

  void unhook();

  enum APCModifierType {
    /**
     * The modifier doesn't necessarily change the capacity.
     */
    STRUCTURE,
    /**
     * The modifier is directly affecting the capacity.
     */
    CAPACITY
  }
}
