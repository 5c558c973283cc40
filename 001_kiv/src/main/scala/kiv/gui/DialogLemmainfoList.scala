/*
 * Empty trait whose self-type lets it be mixed only into LemmainfoList.
 */
package kiv.gui
import kiv.lemmabase.LemmainfoList

trait DialogLemmainfoList {
    self : LemmainfoList =>
}
