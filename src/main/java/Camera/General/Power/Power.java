/*
 * Defines protocol-buffer lite message types for reading a camera's power status: an empty
 * GetPowerStatus message and its nested Response, which carries an error code, a PowerSource and a
 * battery level. Each message type builds one frozen DEFAULT_INSTANCE when the class loads. Every
 * parse method hands that instance to GeneratedMessageLite, which calls back into dynamicMethod to
 * create instances and builders, merge values and read fields from a CodedInputStream. Response
 * tracks which of its optional fields are present in bitField0_, and writeTo and getSerializedSize
 * use those bits to emit only the set fields, followed by any unknown fields. Builders change a
 * message only by calling copyOnWrite and then a private setter on their wrapped instance.
 */
package Camera.General.Power;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

public final class Power {
    /**
     * The private constructor keeps this holder from being instantiated; only its nested types are
     * used.
     */
    private Power() {}
    /**
     * No extensions are declared here, so nothing is added to the registry and passing one has no
     * effect.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    /**
     * Declares no fields of its own, so the only data an instance keeps is unknown fields read
     * from the wire, which are written back out unchanged.
     */
    public  static final class GetPowerStatus extends
            GeneratedMessageLite<
                    GetPowerStatus, GetPowerStatus.Builder> implements
            GetPowerStatusOrBuilder {
        /**
         * Instances come only from DEFAULT_INSTANCE and from the NEW_MUTABLE_INSTANCE case of
         * dynamicMethod.
         */
        private GetPowerStatus() {
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Only unknown fields exist to write, so a message built in code encodes to zero
            // bytes.
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            // A cached value of -1 means the size has not been computed yet; any other value is
            // returned as is.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            // The size equals the unknown-field size, which is 0 for the default instance.
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static GetPowerStatus parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            // Each parseFrom overload passes the default instance to GeneratedMessageLite, which
            // obtains a new mutable instance from it and fills it through the MERGE_FROM_STREAM
            // case below.
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static GetPowerStatus parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static GetPowerStatus parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static GetPowerStatus parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static GetPowerStatus parseFrom(java.io.InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static GetPowerStatus parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static GetPowerStatus parseDelimitedFrom(java.io.InputStream input)
                throws IOException {
            // The delimited form first reads a varint length and then exactly that many bytes, so
            // several messages can be read one after another from one stream.
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static GetPowerStatus parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static GetPowerStatus parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static GetPowerStatus parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            // The builder starts from the empty default; toBuilder reaches the NEW_BUILDER case of
            // dynamicMethod.
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(GetPowerStatus prototype) {
            // The prototype is merged into a fresh builder through the VISIT case using
            // MergeFromVisitor.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * Has no setters because the message has no fields; building it yields an empty message.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        GetPowerStatus, Builder> implements
                GetPowerStatusOrBuilder {
            private Builder() {
                // The builder wraps the shared default as its starting instance; copyOnWrite swaps
                // in a private copy before any change.
                super(DEFAULT_INSTANCE);
            }

        }
        /**
         * Single dispatch point through which the library asks this type for new instances,
         * builders, merges, stream parsing, the default and the parser.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new GetPowerStatus();
                }
                // A non-null result reports the message as initialized; with no required fields
                // there is nothing to check.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // With no repeated or nested message fields there is nothing to freeze here.
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    // The casts fail with ClassCastException on a wrong argument type; with no
                    // fields to visit the message returns itself unchanged.
                    Visitor visitor = (Visitor) arg0;
                    GetPowerStatus other = (GetPowerStatus) arg1;
                    if (visitor == MergeFromVisitor
                            .INSTANCE) {
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    // Reads tags until end of input (tag 0) or until parseUnknownField returns
                    // false, as it does for an end-group tag; every other tag is kept as an
                    // unknown field.
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag == 0)
                                done = true;
                            else if (!parseUnknownField(
                                    tag,input))
                                done = true;
                        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                            // dynamicMethod declares no IOException, so the parse error travels
                            // wrapped in a RuntimeException, carrying the partly read message via
                            // setUnfinishedMessage.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // A plain IOException is first turned into an
                            // InvalidProtocolBufferException with the same message so both paths
                            // surface the same exception type.
                            throw new RuntimeException(
                                    new com.google.protobuf.InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // The MERGE_FROM_STREAM case has no return, so after its loop control falls
                // through into this case and returns DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // PARSER is volatile; the outer check skips the lock once it is set, and the
                    // inner check stops two threads that both saw null from each creating a
                    // parser.
                    if (PARSER == null) {    synchronized (GetPowerStatus.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }


        private static final GetPowerStatus DEFAULT_INSTANCE;
        static {
            // The single shared default is created and frozen once at class load; every parse and
            // every new builder starts from it.
            GetPowerStatus defaultInstance = new GetPowerStatus();
            DEFAULT_INSTANCE = defaultInstance;
            defaultInstance.makeImmutable();
        }

        public static GetPowerStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<GetPowerStatus> PARSER;

        public static com.google.protobuf.Parser<GetPowerStatus> parser() {
            // getParserForType reaches the GET_PARSER case, which creates PARSER on first use.
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Holds three optional fields whose presence is tracked separately from their values, so a
         * field explicitly set to 0 is still encoded.
         */
        public  static final class Response extends
                GeneratedMessageLite<
                        Response, Response.Builder> implements
                ResponseOrBuilder {
            /**
             * ret_ starts at 0 with its presence bit clear, so hasRet is false until a setter or
             * the parser sets it.
             */
            private Response() {
                ret_ = 0;
            }
            /**
             * Presence bits: 0x1 marks ret, 0x2 marks source, 0x4 marks batteryLevel; every has,
             * set, clear, write and size method tests or changes only its own bit.
             */
            private int bitField0_;
            public static final int RET_FIELD_NUMBER = 1;
            private int ret_;
            /**
             * <code>optional Camera.Error.ErrorCode ret = 1;</code>
             */
            public boolean hasRet() {
                // Reports presence only, independent of the stored number.
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * <code>optional Camera.Error.ErrorCode ret = 1;</code>
             */
            public Camera.Error.ErrorCode getRet() {
                // ret_ holds the raw wire number; when forNumber finds no constant for it, the
                // getter returns STATUS_SUCCESS instead of null.
                Camera.Error.ErrorCode result = Camera.Error.ErrorCode.forNumber(ret_);
                return result == null ? Camera.Error.ErrorCode.STATUS_SUCCESS : result;
            }
            /**
             * <code>optional Camera.Error.ErrorCode ret = 1;</code>
             */
            private void setRet(Camera.Error.ErrorCode value) {
                // The null check runs before any state changes, so a rejected call leaves the
                // message untouched.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                ret_ = value.getNumber();
            }
            /**
             * <code>optional Camera.Error.ErrorCode ret = 1;</code>
             */
            private void clearRet() {
                // Clearing resets both the bit and the value, so hasRet turns false and writeTo
                // omits field 1.
                bitField0_ = (bitField0_ & ~0x00000001);
                ret_ = 0;
            }

            public static final int SOURCE_FIELD_NUMBER = 2;
            private int source_;
            /**
             * <code>optional PowerSource source = 2;</code>
             */
            public boolean hasSource() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            /**
             * <code>optional PowerSource source = 2;</code>
             */
            public PowerSource getSource() {
                // Example: source_ 1 gives CHARGER and 0 gives BATTERY; any number for which
                // forNumber returns null also reads as BATTERY.
                PowerSource result = PowerSource.forNumber(source_);
                return result == null ? PowerSource.BATTERY : result;
            }
            /**
             * <code>optional PowerSource source = 2;</code>
             */
            private void setSource(PowerSource value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                source_ = value.getNumber();
            }
            /**
             * <code>optional PowerSource source = 2;</code>
             */
            private void clearSource() {
                bitField0_ = (bitField0_ & ~0x00000002);
                source_ = 0;
            }

            public static final int BATTERY_LEVEL_FIELD_NUMBER = 3;
            private int batteryLevel_;
            /**
             * <code>optional uint32 batteryLevel = 3;</code>
             */
            public boolean hasBatteryLevel() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }
            /**
             * <code>optional uint32 batteryLevel = 3;</code>
             */
            public int getBatteryLevel() {
                // Returned as a Java int, so a uint32 above 2147483647 appears negative;
                // 4294967295 on the wire reads as -1.
                return batteryLevel_;
            }
            /**
             * <code>optional uint32 batteryLevel = 3;</code>
             */
            private void setBatteryLevel(int value) {
                // No range check: any int is stored, and a negative one is encoded as its unsigned
                // 32-bit value.
                bitField0_ |= 0x00000004;
                batteryLevel_ = value;
            }
            /**
             * <code>optional uint32 batteryLevel = 3;</code>
             */
            private void clearBatteryLevel() {
                bitField0_ = (bitField0_ & ~0x00000004);
                batteryLevel_ = 0;
            }

            @Override
            public void writeTo(CodedOutputStream output)
                    throws IOException {
                // Fields are written in ascending field number and only when their presence bit is
                // set; unknown fields follow, so an unknown enum value read earlier ends up after
                // the known fields.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    output.writeEnum(1, ret_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    output.writeEnum(2, source_);
                }
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    // writeUInt32 treats the int as unsigned, so -1 is written as 4294967295 and
                    // takes five value bytes.
                    output.writeUInt32(3, batteryLevel_);
                }
                unknownFields.writeTo(output);
            }

            @Override
            public int getSerializedSize() {
                // -1 marks the size as not yet computed; the result is stored so later calls
                // return it directly.
                int size = memoizedSerializedSize;
                if (size != -1) return size;

                size = 0;
                // Worked size: ret 0, source 1 and batteryLevel 100 each take one tag byte plus
                // one value byte, giving 6 bytes before any unknown fields.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    size += CodedOutputStream
                            .computeEnumSize(1, ret_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    size += CodedOutputStream
                            .computeEnumSize(2, source_);
                }
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    size += CodedOutputStream
                            .computeUInt32Size(3, batteryLevel_);
                }
                size += unknownFields.getSerializedSize();
                memoizedSerializedSize = size;
                return size;
            }

            public static Response parseFrom(
                    com.google.protobuf.ByteString data)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                // Like the outer type, each overload delegates to GeneratedMessageLite with
                // DEFAULT_INSTANCE as the template.
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data);
            }
            public static Response parseFrom(
                    com.google.protobuf.ByteString data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data, extensionRegistry);
            }
            public static Response parseFrom(byte[] data)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data);
            }
            public static Response parseFrom(
                    byte[] data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, data, extensionRegistry);
            }
            public static Response parseFrom(java.io.InputStream input)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input);
            }
            public static Response parseFrom(
                    java.io.InputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input, extensionRegistry);
            }
            public static Response parseDelimitedFrom(java.io.InputStream input)
                    throws IOException {
                return parseDelimitedFrom(DEFAULT_INSTANCE, input);
            }
            public static Response parseDelimitedFrom(
                    java.io.InputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }
            public static Response parseFrom(
                    com.google.protobuf.CodedInputStream input)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input);
            }
            public static Response parseFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageLite.parseFrom(
                        DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static Builder newBuilder() {
                // Starts from the default, in which all three fields are absent.
                return (Builder) DEFAULT_INSTANCE.toBuilder();
            }
            public static Builder newBuilder(Response prototype) {
                // Fields present in the prototype overwrite the builder's; absent ones are left as
                // they were.
                return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
            }
            public static final class Builder extends
                    GeneratedMessageLite.Builder<
                            Response, Builder> implements
                    ResponseOrBuilder {
                /**
                 * The wrapped instance begins as the shared default and is replaced by copyOnWrite
                 * before its first change.
                 */
                private Builder() {
                    super(DEFAULT_INSTANCE);
                }

                /**
                 * <code>optional Camera.Error.ErrorCode ret = 1;</code>
                 */
                public boolean hasRet() {
                    // Getters read straight from the wrapped instance and need no copy.
                    return instance.hasRet();
                }
                /**
                 * <code>optional Camera.Error.ErrorCode ret = 1;</code>
                 */
                public Camera.Error.ErrorCode getRet() {
                    return instance.getRet();
                }
                /**
                 * <code>optional Camera.Error.ErrorCode ret = 1;</code>
                 */
                public Builder setRet(Camera.Error.ErrorCode value) {
                    // copyOnWrite runs before the private setter so a message already returned
                    // from this builder is not changed by later calls.
                    copyOnWrite();
                    // The instance setter throws NullPointerException for null; the builder's copy
                    // is then left as it was.
                    instance.setRet(value);
                    return this;
                }
                /**
                 * <code>optional Camera.Error.ErrorCode ret = 1;</code>
                 */
                public Builder clearRet() {
                    copyOnWrite();
                    instance.clearRet();
                    return this;
                }

                /**
                 * <code>optional PowerSource source = 2;</code>
                 */
                public boolean hasSource() {
                    return instance.hasSource();
                }
                /**
                 * <code>optional PowerSource source = 2;</code>
                 */
                public PowerSource getSource() {
                    return instance.getSource();
                }
                /**
                 * <code>optional PowerSource source = 2;</code>
                 */
                public Builder setSource(PowerSource value) {
                    copyOnWrite();
                    // Same order as setRet: copy first, then set bit 0x2 and store the enum's
                    // number.
                    instance.setSource(value);
                    return this;
                }
                /**
                 * <code>optional PowerSource source = 2;</code>
                 */
                public Builder clearSource() {
                    copyOnWrite();
                    instance.clearSource();
                    return this;
                }

                /**
                 * <code>optional uint32 batteryLevel = 3;</code>
                 */
                public boolean hasBatteryLevel() {
                    return instance.hasBatteryLevel();
                }
                /**
                 * <code>optional uint32 batteryLevel = 3;</code>
                 */
                public int getBatteryLevel() {
                    return instance.getBatteryLevel();
                }
                /**
                 * <code>optional uint32 batteryLevel = 3;</code>
                 */
                public Builder setBatteryLevel(int value) {
                    copyOnWrite();
                    // Any int is accepted here without a range check, as in the instance setter.
                    instance.setBatteryLevel(value);
                    return this;
                }
                /**
                 * <code>optional uint32 batteryLevel = 3;</code>
                 */
                public Builder clearBatteryLevel() {
                    copyOnWrite();
                    // Clears bit 0x4 and zeroes the value on the builder's own copy.
                    instance.clearBatteryLevel();
                    return this;
                }

            }
            @Override
            @SuppressWarnings("unchecked")
            protected final Object dynamicMethod(
                    MethodToInvoke method,
                    Object arg0, Object arg1) {
                switch (method) {
                    case NEW_MUTABLE_INSTANCE: {
                        // Fresh mutable instance with every presence bit clear, used by parsing
                        // and copyOnWrite.
                        return new Response();
                    }
                    case IS_INITIALIZED: {
                        // A non-null result reports the message as initialized; none of its fields
                        // is required.
                        return DEFAULT_INSTANCE;
                    }
                    case MAKE_IMMUTABLE: {
                        return null;
                    }
                    case NEW_BUILDER: {
                        return new Builder();
                    }
                    // For each field visitInt picks a value from this and other; with
                    // MergeFromVisitor a field set in other wins, e.g. this batteryLevel 20 merged
                    // with other batteryLevel 80 gives 80, and if other lacks it 20 stays.
                    case VISIT: {
                        Visitor visitor = (Visitor) arg0;
                        Response other = (Response) arg1;
                        ret_ = visitor.visitInt(
                                hasRet(), ret_,
                                other.hasRet(), other.ret_);
                        source_ = visitor.visitInt(
                                hasSource(), source_,
                                other.hasSource(), other.source_);
                        batteryLevel_ = visitor.visitInt(
                                hasBatteryLevel(), batteryLevel_,
                                other.hasBatteryLevel(), other.batteryLevel_);
                        if (visitor == MergeFromVisitor
                                .INSTANCE) {
                            // OR-ing the bits makes fields present in either message present in
                            // the result; no bit is ever cleared by a merge.
                            bitField0_ |= other.bitField0_;
                        }
                        return this;
                    }
                    case MERGE_FROM_STREAM: {
                        CodedInputStream input = (CodedInputStream) arg0;
                        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                // A tag is field number shifted left three bits plus wire type, so
                                // 8, 16 and 24 are fields 1, 2 and 3 as varints; any other tag,
                                // including these field numbers with another wire type, goes to
                                // parseUnknownField.
                                int tag = input.readTag();
                                if (tag == 0)
                                    done = true;
                                else if (tag == 8) {
                                    int rawValue = input.readEnum();
                                    // Unknown enum numbers are kept as unknown varint fields
                                    if (Camera.Error.ErrorCode.forNumber(rawValue) == null) {
                                        // Such a number leaves hasRet false and ret_ unchanged, so
                                        // getRet keeps its earlier value or the fallback, while
                                        // writeTo still re-emits the number from the unknown
                                        // fields.
                                        super.mergeVarintField(1, rawValue);
                                    } else {
                                        bitField0_ |= 0x00000001;
                                        ret_ = rawValue;
                                    }
                                } else if (tag == 16) {
                                    int rawValue = input.readEnum();
                                    // Any number other than 0 or 1 is kept as an unknown field and
                                    // hasSource stays as it was.
                                    if (PowerSource.forNumber(rawValue) == null) {
                                        super.mergeVarintField(2, rawValue);
                                    } else {
                                        bitField0_ |= 0x00000002;
                                        source_ = rawValue;
                                    }
                                } else if (tag == 24) {
                                    // No validation is applied; if field 3 appears more than once,
                                    // each occurrence overwrites the last, and the same holds for
                                    // the two enum fields.
                                    bitField0_ |= 0x00000004;
                                    batteryLevel_ = input.readUInt32();
                                } else if (!parseUnknownField(
                                        tag,input))
                                    done = true;
                            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                                // Wrapped because dynamicMethod cannot throw checked exceptions;
                                // the partly filled Response is attached to the error.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException e) {
                                throw new RuntimeException(
                                        new com.google.protobuf.InvalidProtocolBufferException(
                                                e.getMessage()).setUnfinishedMessage(this));
                            } finally {
                            }
                        }
                    }
                    // Reached both directly and by falling through after the MERGE_FROM_STREAM
                    // loop, returning DEFAULT_INSTANCE in either case.
                    case GET_DEFAULT_INSTANCE: {
                        return DEFAULT_INSTANCE;
                    }
                    case GET_PARSER: {
                        // Same double-checked creation as in GetPowerStatus, locked on
                        // Response.class.
                        if (PARSER == null) {    synchronized (Response.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                        }
                        return PARSER;
                    }
                }
                throw new UnsupportedOperationException();
            }


            private static final Response DEFAULT_INSTANCE;
            static {
                // Created and frozen once at class load; it serves as template for parsing and for
                // every new Builder.
                Response defaultInstance = new Response();
                DEFAULT_INSTANCE = defaultInstance;
                defaultInstance.makeImmutable();
            }

            public static Response getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            private static volatile com.google.protobuf.Parser<Response> PARSER;

            public static com.google.protobuf.Parser<Response> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

        }
        /**
         * Read-only view implemented by both Response and its Builder, so code can read the three
         * fields from either.
         */
        public interface ResponseOrBuilder extends
                MessageLiteOrBuilder {

            /**
             * <code>optional Camera.Error.ErrorCode ret = 1;</code>
             */
            boolean hasRet();
            /**
             * <code>optional Camera.Error.ErrorCode ret = 1;</code>
             */
            Camera.Error.ErrorCode getRet();

            /**
             * <code>optional PowerSource source = 2;</code>
             */
            boolean hasSource();
            /**
             * <code>optional PowerSource source = 2;</code>
             */
            PowerSource getSource();

            /**
             * <code>optional uint32 batteryLevel = 3;</code>
             */
            boolean hasBatteryLevel();
            /**
             * <code>optional uint32 batteryLevel = 3;</code>
             */
            int getBatteryLevel();
        }

        /**
         * Wire numbers 0 and 1 map to the two constants; getSource treats any other stored number
         * as BATTERY.
         */
        public enum PowerSource
                implements Internal.EnumLite {
            /**
             * <code>BATTERY = 0;</code>
             */
            BATTERY(0),
            /**
             * <code>CHARGER = 1;</code>
             */
            CHARGER(1),
            ;

            /**
             * <code>BATTERY = 0;</code>
             */
            public static final int BATTERY_VALUE = 0;
            /**
             * <code>CHARGER = 1;</code>
             */
            public static final int CHARGER_VALUE = 1;


            /**
             * Returns the wire number given at construction; setSource stores this number, not the
             * constant.
             */
            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static PowerSource valueOf(int value) {
                // Kept only as an alias; it returns the same result as forNumber, including null
                // for unmatched numbers.
                return forNumber(value);
            }

            /**
             * Returns null rather than throwing for unmatched numbers, which the Response parser
             * uses to divert them into unknown fields.
             */
            public static PowerSource forNumber(int value) {
                switch (value) {
                    case 0: return BATTERY;
                    case 1: return CHARGER;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<PowerSource>
            internalGetValueMap() {
                return internalValueMap;
            }
            /**
             * Wraps forNumber so library code can resolve wire numbers to constants through the
             * EnumLiteMap interface.
             */
            private static final Internal.EnumLiteMap<
                    PowerSource> internalValueMap =
                    new Internal.EnumLiteMap<PowerSource>() {
                        public PowerSource findValueByNumber(int number) {
                            return PowerSource.forNumber(number);
                        }
                    };


            private final int value;

            private PowerSource(int value) {
                this.value = value;
            }

        }
    }
    /**
     * Declares no methods because GetPowerStatus has no fields to read.
     */
    public interface GetPowerStatusOrBuilder extends
            MessageLiteOrBuilder {
    }

}
