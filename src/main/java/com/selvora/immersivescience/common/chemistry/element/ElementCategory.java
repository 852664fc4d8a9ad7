package com.selvora.immersivescience.common.chemistry.element;

/**
 * The periodic-table family of an element. Switches over it have no default branch, so a new
 * constant must be given a label and a colour wherever it is shown.
 */
public enum ElementCategory {
    ALKALI_METAL,
    ALKALINE_EARTH_METAL,
    TRANSITION_METAL,
    LANTHANIDE,
    ACTINIDE,
    POST_TRANSITION_METAL,
    METALLOID,
    REACTIVE_NONMETAL,
    HALOGEN,
    NOBLE_GAS
}
