/*
 * The question put to the viewer when the next source is another cut of the title (app.audio's
 * OtherCut: its duration differs too much to carry the position over); QuestionRequest pairs it
 * with the deferred answer.
 */
package app.player

import app.audio.OtherCut

class OtherCutQuestion(val cut: OtherCut)
