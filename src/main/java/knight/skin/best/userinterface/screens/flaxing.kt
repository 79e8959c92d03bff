/*
 * An activity with no code of its own; the tests expect subscribed users to be sent here.
 */
package knight.skin.best.userinterface.screens

import androidx.appcompat.app.AppCompatActivity

class flaxing: AppCompatActivity()
