/*
 * Corner shape for rounded corners, with no state of its own.
 */
package shape

import corner.CornerShape

class RoundedTreatment : CornerShape()
