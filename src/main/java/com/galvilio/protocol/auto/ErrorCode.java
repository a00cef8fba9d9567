/*
 * Maps status codes carried through Codec to named constants and back. Each constant holds a fixed
 * integer. serializeEnum writes that integer as a field under a caller-given field id.
 * deserializeEnum reads an integer from a ReadBuffer and passes it to createFromRaw, whose switch
 * turns it back into a constant, or into null when no constant carries that number. toString gives
 * each constant's declared name. The constant list, the createFromRaw switch and the toString
 * switch are kept in step by hand, since none of them is built from the others.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Within this file only each constant's integer is encoded, never its ordinal. Changing a number
 * therefore changes what goes on the wire, and the matching case label in createFromRaw must
 * change with it. The values are sparse: Success is zero, a few positive values follow, and then
 * negative values come in bands with gaps between them. Any integer that falls in a gap decodes to
 * null.
 */
public enum ErrorCode {

    /**
     * Success is the only constant with value 0. The seven positive values after it (1, 2, 10, 11,
     * 30, 50, 60) are not contiguous, so createFromRaw(3) or createFromRaw(12) returns null.
     */
    Success(0),
    ForkParent(1),
    ForkChild(2),
    ProtocolWarning(10),
    ConnectInProgress(11),
    ResponseSent(30),
    NoNameProvided(50),
    DatabaseHasDataRow(60),
    /**
     * Unknown carries -1 and is an ordinary decodable code, distinct from the default InvalidError
     * (-9999). Values -1 through -18 run without a gap, and nothing is declared for -19 to -24.
     */
    Unknown(-1),
    NotImplemented(-2),
    Unsupported(-3),
    InvalidParameter(-4),
    NotInitialized(-5),
    AlreadyInitialized(-6),
    WrongState(-7),
    NotFound(-8),
    AlreadyExists(-9),
    NothingToDo(-10),
    NotAvailable(-11),
    ConfigError(-12),
    NoOwner(-13),
    InternalError(-14),
    MemoryError(-15),
    CouldNotInitialize(-16),
    InvalidIndex(-17),
    AccessDenied(-18),
    /**
     * -25 stands alone, so -26 to -28 decode to null. From -29 the run continues down to -52,
     * skipping only -33.
     */
    SoftFail(-25),
    SyscallError(-29),
    OpenFailed(-30),
    ReadFailed(-31),
    WriteFailed(-32),
    ChdirFailed(-34),
    MkdirFailed(-35),
    RenameFailed(-36),
    SystemFailed(-37),
    ForkFailed(-38),
    KillFailed(-39),
    PipeFailed(-40),
    SetSidFailed(-41),
    FcntlFailed(-42),
    IoctlFailed(-43),
    SocketFailed(-44),
    SetSockOptFailed(-45),
    GetSockOptFailed(-46),
    BindFailed(-47),
    AddrInUse(-48),
    ListenFailed(-49),
    ConnectFailed(-50),
    ThreadCreateFailed(-51),
    SysctlFailed(-52),
    /**
     * -70 to -75 is contiguous, and no constant uses any value from -53 to -69.
     */
    TooMuchData(-70),
    EmptyRead(-71),
    EmptyWrite(-72),
    IncompleteWrite(-73),
    IncompleteData(-74),
    Closed(-75),
    /**
     * This band runs from -90 to -98 but skips -93, so createFromRaw(-93) returns null.
     */
    Timeout(-90),
    NotConnected(-91),
    InvalidSocketType(-92),
    AddrError(-94),
    MtuError(-95),
    RoutingError(-96),
    InterfaceError(-97),
    RemoteDisconnectRequest(-98),
    /**
     * -110, then -112 to -114, with -111 left without a constant.
     */
    ProtocolError(-110),
    InvalidData(-112),
    InvalidDataSize(-113),
    TooBigValue(-114),
    /**
     * -130 to -134 is contiguous.
     */
    RequiredFieldNotSet(-130),
    DefinedValueMismatch(-131),
    FieldValueOutOfRange(-132),
    StringLengthOutOfRange(-133),
    ListSizeOutOfRange(-134),
    /**
     * -150 to -155 is contiguous.
     */
    TooShortName(-150),
    TooLongName(-151),
    InvalidAddress(-152),
    InvalidPort(-153),
    SyntaxError(-154),
    TooManyValues(-155),
    /**
     * -160 to -163, followed by -180 on its own.
     */
    ErrorResponse(-160),
    IncompleteMultipart(-161),
    MessageCreateFailed(-162),
    NoNetlinkIfaceIndex(-163),
    CommandNotFound(-180),
    /**
     * -200 and -201 form a pair; nothing is declared between -181 and -199.
     */
    RouteLocalAddr(-200),
    NoRoutesModified(-201),
    /**
     * -220 to -225 is contiguous.
     */
    SslNeedRead(-220),
    SslNeedWrite(-221),
    SslBadCipherList(-222),
    SslError(-223),
    SslSyscallError(-224),
    SslUnknown(-225),
    /**
     * -230 to -232 is contiguous.
     */
    PkiBadKey(-230),
    PkiBadCert(-231),
    PkiBadCertDate(-232),
    /**
     * -240 to -245 is contiguous.
     */
    ClientNotFound(-240),
    ClientRejected(-241),
    TooManyClients(-242),
    ServerError(-243),
    InvalidSessionToken(-244),
    InvalidProtoVersion(-245),
    /**
     * -300 and -500 each stand alone, so a value such as -400 decodes to null.
     */
    DatabaseError(-300),
    GobiError(-500),
    /**
     * InvalidError has the lowest value and is the one getDefault returns. The semicolon ends the
     * constant list, so a new constant has to go before it.
     */
    InvalidError(-9999);

    /**
     * Set once by the constructor and handed unchanged to Codec.appendField by serializeEnum.
     * createFromRaw never reads this field; it repeats each number as a literal case label. If two
     * constants were given the same number, only one case label could exist for it, and the other
     * constant could never be produced by decoding.
     */
    private final Integer value;

    /**
     * Returns InvalidError rather than Unknown or Success. Serializing this default writes -9999,
     * and createFromRaw maps -9999 back to InvalidError.
     */
    public static ErrorCode getDefault() {
        return ErrorCode.InvalidError;
    }

    /**
     * Reads one integer for the given field header and maps it through createFromRaw. An integer
     * with no matching constant yields null rather than an exception, so callers must check the
     * result. createFromRaw itself throws no CodecException.
     */
    public static ErrorCode deserializeEnum(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        final Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        
        return ErrorCode.createFromRaw(tmpVal);
    }

    /**
     * Matches the raw integer against literal case labels in the same order the constants are
     * declared. For example, -32 returns WriteFailed, -33 returns null, and -9999 returns
     * InvalidError.
     */
    public static ErrorCode createFromRaw(final Integer rawValue) {
        // Switching on an Integer unboxes it, so a null rawValue throws NullPointerException here
        // instead of reaching the default branch. Two identical case labels would fail to compile,
        // which keeps the decodable numbers distinct.
        switch( rawValue ) {

            case 0:
                return ErrorCode.Success;

            case 1:
                return ErrorCode.ForkParent;

            case 2:
                return ErrorCode.ForkChild;

            case 10:
                return ErrorCode.ProtocolWarning;

            case 11:
                return ErrorCode.ConnectInProgress;

            case 30:
                return ErrorCode.ResponseSent;

            case 50:
                return ErrorCode.NoNameProvided;

            case 60:
                return ErrorCode.DatabaseHasDataRow;

            // -1 decodes to the Unknown constant, not to null, so an explicit Unknown on the wire
            // can be told apart from an undecodable value.
            case -1:
                return ErrorCode.Unknown;

            case -2:
                return ErrorCode.NotImplemented;

            case -3:
                return ErrorCode.Unsupported;

            case -4:
                return ErrorCode.InvalidParameter;

            case -5:
                return ErrorCode.NotInitialized;

            case -6:
                return ErrorCode.AlreadyInitialized;

            case -7:
                return ErrorCode.WrongState;

            case -8:
                return ErrorCode.NotFound;

            case -9:
                return ErrorCode.AlreadyExists;

            case -10:
                return ErrorCode.NothingToDo;

            case -11:
                return ErrorCode.NotAvailable;

            case -12:
                return ErrorCode.ConfigError;

            case -13:
                return ErrorCode.NoOwner;

            case -14:
                return ErrorCode.InternalError;

            case -15:
                return ErrorCode.MemoryError;

            case -16:
                return ErrorCode.CouldNotInitialize;

            case -17:
                return ErrorCode.InvalidIndex;

            case -18:
                return ErrorCode.AccessDenied;

            // -25 follows -18 directly, so raw values -19 through -24 fall through to the default
            // branch.
            case -25:
                return ErrorCode.SoftFail;

            case -29:
                return ErrorCode.SyscallError;

            case -30:
                return ErrorCode.OpenFailed;

            case -31:
                return ErrorCode.ReadFailed;

            case -32:
                return ErrorCode.WriteFailed;

            case -34:
                return ErrorCode.ChdirFailed;

            case -35:
                return ErrorCode.MkdirFailed;

            case -36:
                return ErrorCode.RenameFailed;

            case -37:
                return ErrorCode.SystemFailed;

            case -38:
                return ErrorCode.ForkFailed;

            case -39:
                return ErrorCode.KillFailed;

            case -40:
                return ErrorCode.PipeFailed;

            case -41:
                return ErrorCode.SetSidFailed;

            case -42:
                return ErrorCode.FcntlFailed;

            case -43:
                return ErrorCode.IoctlFailed;

            case -44:
                return ErrorCode.SocketFailed;

            case -45:
                return ErrorCode.SetSockOptFailed;

            case -46:
                return ErrorCode.GetSockOptFailed;

            case -47:
                return ErrorCode.BindFailed;

            case -48:
                return ErrorCode.AddrInUse;

            case -49:
                return ErrorCode.ListenFailed;

            case -50:
                return ErrorCode.ConnectFailed;

            case -51:
                return ErrorCode.ThreadCreateFailed;

            case -52:
                return ErrorCode.SysctlFailed;

            // -70 follows -52 directly, so any raw value from -53 to -69 ends up as null.
            case -70:
                return ErrorCode.TooMuchData;

            case -71:
                return ErrorCode.EmptyRead;

            case -72:
                return ErrorCode.EmptyWrite;

            case -73:
                return ErrorCode.IncompleteWrite;

            case -74:
                return ErrorCode.IncompleteData;

            case -75:
                return ErrorCode.Closed;

            case -90:
                return ErrorCode.Timeout;

            case -91:
                return ErrorCode.NotConnected;

            case -92:
                return ErrorCode.InvalidSocketType;

            case -94:
                return ErrorCode.AddrError;

            case -95:
                return ErrorCode.MtuError;

            case -96:
                return ErrorCode.RoutingError;

            case -97:
                return ErrorCode.InterfaceError;

            case -98:
                return ErrorCode.RemoteDisconnectRequest;

            case -110:
                return ErrorCode.ProtocolError;

            case -112:
                return ErrorCode.InvalidData;

            case -113:
                return ErrorCode.InvalidDataSize;

            case -114:
                return ErrorCode.TooBigValue;

            case -130:
                return ErrorCode.RequiredFieldNotSet;

            case -131:
                return ErrorCode.DefinedValueMismatch;

            case -132:
                return ErrorCode.FieldValueOutOfRange;

            case -133:
                return ErrorCode.StringLengthOutOfRange;

            case -134:
                return ErrorCode.ListSizeOutOfRange;

            case -150:
                return ErrorCode.TooShortName;

            case -151:
                return ErrorCode.TooLongName;

            case -152:
                return ErrorCode.InvalidAddress;

            case -153:
                return ErrorCode.InvalidPort;

            case -154:
                return ErrorCode.SyntaxError;

            case -155:
                return ErrorCode.TooManyValues;

            case -160:
                return ErrorCode.ErrorResponse;

            case -161:
                return ErrorCode.IncompleteMultipart;

            case -162:
                return ErrorCode.MessageCreateFailed;

            case -163:
                return ErrorCode.NoNetlinkIfaceIndex;

            case -180:
                return ErrorCode.CommandNotFound;

            case -200:
                return ErrorCode.RouteLocalAddr;

            case -201:
                return ErrorCode.NoRoutesModified;

            case -220:
                return ErrorCode.SslNeedRead;

            case -221:
                return ErrorCode.SslNeedWrite;

            case -222:
                return ErrorCode.SslBadCipherList;

            case -223:
                return ErrorCode.SslError;

            case -224:
                return ErrorCode.SslSyscallError;

            case -225:
                return ErrorCode.SslUnknown;

            case -230:
                return ErrorCode.PkiBadKey;

            case -231:
                return ErrorCode.PkiBadCert;

            case -232:
                return ErrorCode.PkiBadCertDate;

            case -240:
                return ErrorCode.ClientNotFound;

            case -241:
                return ErrorCode.ClientRejected;

            case -242:
                return ErrorCode.TooManyClients;

            case -243:
                return ErrorCode.ServerError;

            case -244:
                return ErrorCode.InvalidSessionToken;

            case -245:
                return ErrorCode.InvalidProtoVersion;

            case -300:
                return ErrorCode.DatabaseError;

            case -500:
                return ErrorCode.GobiError;

            // Because -9999 has its own case, the value getDefault returns can be decoded from its
            // own number.
            case -9999:
                return ErrorCode.InvalidError;

            // Unlisted integers give null instead of Unknown or InvalidError. A caller that wants
            // a fallback must substitute getDefault itself.
            default:
                return null;
        }
    }

    /**
     * Passes this constant's integer and the field id to Codec.appendField and adds no framing of
     * its own. For example, WriteFailed with fieldId 3 passes -32 and 3, and InvalidError passes
     * -9999.
     */
    public void serializeEnum(final OutputStream writeTo, final int fieldId) throws IOException, CodecException {
        Codec.appendField(writeTo, this.value, fieldId);
    }

    /**
     * Returns the declared constant name through an explicit switch, so for every listed constant
     * the text matches name().
     */
    public String toString() {
        // Every constant has a case below, so the trailing return is reached only if a constant is
        // added to the list without a matching case here.
        switch( this ) {

            case Success:
                return "Success";

            case ForkParent:
                return "ForkParent";

            case ForkChild:
                return "ForkChild";

            case ProtocolWarning:
                return "ProtocolWarning";

            case ConnectInProgress:
                return "ConnectInProgress";

            case ResponseSent:
                return "ResponseSent";

            case NoNameProvided:
                return "NoNameProvided";

            case DatabaseHasDataRow:
                return "DatabaseHasDataRow";

            // This text is the same as the fallback string after the switch, so a printed
            // "Unknown" can come from either path.
            case Unknown:
                return "Unknown";

            case NotImplemented:
                return "NotImplemented";

            case Unsupported:
                return "Unsupported";

            case InvalidParameter:
                return "InvalidParameter";

            case NotInitialized:
                return "NotInitialized";

            case AlreadyInitialized:
                return "AlreadyInitialized";

            case WrongState:
                return "WrongState";

            case NotFound:
                return "NotFound";

            case AlreadyExists:
                return "AlreadyExists";

            case NothingToDo:
                return "NothingToDo";

            case NotAvailable:
                return "NotAvailable";

            case ConfigError:
                return "ConfigError";

            case NoOwner:
                return "NoOwner";

            case InternalError:
                return "InternalError";

            case MemoryError:
                return "MemoryError";

            case CouldNotInitialize:
                return "CouldNotInitialize";

            case InvalidIndex:
                return "InvalidIndex";

            case AccessDenied:
                return "AccessDenied";

            case SoftFail:
                return "SoftFail";

            case SyscallError:
                return "SyscallError";

            case OpenFailed:
                return "OpenFailed";

            case ReadFailed:
                return "ReadFailed";

            case WriteFailed:
                return "WriteFailed";

            case ChdirFailed:
                return "ChdirFailed";

            case MkdirFailed:
                return "MkdirFailed";

            case RenameFailed:
                return "RenameFailed";

            case SystemFailed:
                return "SystemFailed";

            case ForkFailed:
                return "ForkFailed";

            case KillFailed:
                return "KillFailed";

            case PipeFailed:
                return "PipeFailed";

            case SetSidFailed:
                return "SetSidFailed";

            case FcntlFailed:
                return "FcntlFailed";

            case IoctlFailed:
                return "IoctlFailed";

            case SocketFailed:
                return "SocketFailed";

            case SetSockOptFailed:
                return "SetSockOptFailed";

            case GetSockOptFailed:
                return "GetSockOptFailed";

            case BindFailed:
                return "BindFailed";

            case AddrInUse:
                return "AddrInUse";

            case ListenFailed:
                return "ListenFailed";

            case ConnectFailed:
                return "ConnectFailed";

            case ThreadCreateFailed:
                return "ThreadCreateFailed";

            case SysctlFailed:
                return "SysctlFailed";

            case TooMuchData:
                return "TooMuchData";

            case EmptyRead:
                return "EmptyRead";

            case EmptyWrite:
                return "EmptyWrite";

            case IncompleteWrite:
                return "IncompleteWrite";

            case IncompleteData:
                return "IncompleteData";

            case Closed:
                return "Closed";

            case Timeout:
                return "Timeout";

            case NotConnected:
                return "NotConnected";

            case InvalidSocketType:
                return "InvalidSocketType";

            case AddrError:
                return "AddrError";

            case MtuError:
                return "MtuError";

            case RoutingError:
                return "RoutingError";

            case InterfaceError:
                return "InterfaceError";

            case RemoteDisconnectRequest:
                return "RemoteDisconnectRequest";

            case ProtocolError:
                return "ProtocolError";

            case InvalidData:
                return "InvalidData";

            case InvalidDataSize:
                return "InvalidDataSize";

            case TooBigValue:
                return "TooBigValue";

            case RequiredFieldNotSet:
                return "RequiredFieldNotSet";

            case DefinedValueMismatch:
                return "DefinedValueMismatch";

            case FieldValueOutOfRange:
                return "FieldValueOutOfRange";

            case StringLengthOutOfRange:
                return "StringLengthOutOfRange";

            case ListSizeOutOfRange:
                return "ListSizeOutOfRange";

            case TooShortName:
                return "TooShortName";

            case TooLongName:
                return "TooLongName";

            case InvalidAddress:
                return "InvalidAddress";

            case InvalidPort:
                return "InvalidPort";

            case SyntaxError:
                return "SyntaxError";

            case TooManyValues:
                return "TooManyValues";

            case ErrorResponse:
                return "ErrorResponse";

            case IncompleteMultipart:
                return "IncompleteMultipart";

            case MessageCreateFailed:
                return "MessageCreateFailed";

            case NoNetlinkIfaceIndex:
                return "NoNetlinkIfaceIndex";

            case CommandNotFound:
                return "CommandNotFound";

            case RouteLocalAddr:
                return "RouteLocalAddr";

            case NoRoutesModified:
                return "NoRoutesModified";

            case SslNeedRead:
                return "SslNeedRead";

            case SslNeedWrite:
                return "SslNeedWrite";

            case SslBadCipherList:
                return "SslBadCipherList";

            case SslError:
                return "SslError";

            case SslSyscallError:
                return "SslSyscallError";

            case SslUnknown:
                return "SslUnknown";

            case PkiBadKey:
                return "PkiBadKey";

            case PkiBadCert:
                return "PkiBadCert";

            case PkiBadCertDate:
                return "PkiBadCertDate";

            case ClientNotFound:
                return "ClientNotFound";

            case ClientRejected:
                return "ClientRejected";

            case TooManyClients:
                return "TooManyClients";

            case ServerError:
                return "ServerError";

            case InvalidSessionToken:
                return "InvalidSessionToken";

            case InvalidProtoVersion:
                return "InvalidProtoVersion";

            case DatabaseError:
                return "DatabaseError";

            case GobiError:
                return "GobiError";

            case InvalidError:
                return "InvalidError";

        }

        // Java requires a return after a switch over an enum that has no default branch, and any
        // constant without a case prints as "Unknown".
        return "Unknown";
    }

    /**
     * Takes a primitive int and autoboxes it into the Integer field. Enum constructors run only
     * once per constant, during class initialization.
     */
    private ErrorCode(final int value) {
        this.value = value;
    }
}
