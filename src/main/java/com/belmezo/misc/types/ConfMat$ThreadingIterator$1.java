package com.belmezo.misc.types;

/**
 * Declares no members, so it carries no state or behavior.
 */
class ConfMat$ThreadingIterator$1 {
}
