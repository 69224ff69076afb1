/*
 * Base type for the cut and rounded corner treatments.
 */
package corner

abstract class CornerShape
