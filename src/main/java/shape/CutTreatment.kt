/*
 * Corner shape for cut corners, with no state of its own.
 */
package shape

import corner.CornerShape

class CutTreatment : CornerShape()
