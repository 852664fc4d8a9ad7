package com.selvora.immersivescience.common.chemistry.structure;

/** Functional-group families recognized from a molecular graph. */
public enum FunctionalGroupId {
    /**
     * Declaration order is the primary sort key of analyzer results, through ordinal().
     */
    ALKENE,
    ALKYNE,
    ALCOHOL,
    ETHER,
    ALDEHYDE,
    KETONE,
    CARBOXYLIC_ACID,
    AMINE,
    NITRILE,
    CHLOROALKANE,
    PEROXIDE
}
