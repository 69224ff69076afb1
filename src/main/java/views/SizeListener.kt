/*
 * Declares an empty interface, so implementing types gain only this type and no behaviour.
 */
package views

interface SizeListener
