/*
 * The states of the activation screen, written by TvActivationViewModel and its poll and
 * countdown loops: PlayerWindow while a code is being requested, ShowCodeState while the code is
 * shown, DownloadStatus once the device is activated (tokens stored), StatusReason when the code
 * ran out or was refused, ErrorState with a message.
 */
package tv.activation

public sealed interface CeilingLift

/** Код запрашивается. */
public object PlayerWindow : CeilingLift {
    override fun toString(): String = "Loading"
}

/** Приставка активирована, токены сохранены. */
public object DownloadStatus : CeilingLift {
    override fun toString(): String = "Activated"
}

/** Срок действия кода истёк. */
public object StatusReason : CeilingLift {
    override fun toString(): String = "Expired"
}
