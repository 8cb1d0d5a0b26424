/*
 * Defines protobuf-lite messages for reading and changing a camera capture mode: an empty Get
 * request whose Response carries a result code and the current CaptureMode, and a Set request
 * carrying the wanted CaptureMode whose Response carries only a result code. Every message class
 * keeps its fields as raw enum numbers, with a has-bit per field in bitField0_, and serializes
 * only the fields whose bit is set, followed by any preserved unknown fields. Builders copy before
 * each write and then change their private instance. Parsing starts from each class's immutable
 * DEFAULT_INSTANCE and is driven through dynamicMethod.
 */
package Camera.Capture.Mode;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Outer holder class for the capture-mode messages; its private constructor means it is never
 * instantiated and only its nested types are used.
 */
public final class Mode {

  private Mode() {}
  /**
   * Does nothing because none of the messages here declare extensions, so callers can pass any
   * registry without effect.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * The two capture modes as they appear on the wire; each constant stores its wire number, which
   * getNumber returns and forNumber maps back.
   */
  public enum CaptureMode
      implements com.google.protobuf.Internal.EnumLite {
    VIDEO(0),
    STILL(1),
    ;

    /**
     * Wire numbers as compile-time constants, usable in switch labels where the enum constants
     * themselves cannot be used.
     */
    public static final int VIDEO_VALUE = 0;
    public static final int STILL_VALUE = 1;


    @Override
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static CaptureMode valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CaptureMode forNumber(int value) {
      // Maps a wire number back to a constant, returning null instead of throwing for any number
      // outside 0 and 1, e.g. forNumber(2) is null; parsers use that null to route unrecognized
      // values into unknown fields.
      switch (value) {
        case 0: return VIDEO;
        case 1: return STILL;
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant lookup as an EnumLiteMap for protobuf runtime code that works
     * on enums generically.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<CaptureMode>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Single shared lookup object that delegates to forNumber, so it also answers null for
     * unrecognized numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CaptureMode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CaptureMode>() {
            @Override
            public CaptureMode findValueByNumber(int number) {
              return CaptureMode.forNumber(number);
            }
          };


    /**
     * Wire number fixed at construction, e.g. 1 for STILL.
     */
    private final int value;

    private CaptureMode(int value) {
      this.value = value;
    }
  }

  /**
   * mode get
   */
  public  static final class Get extends
      GeneratedMessageLite<
          Get, Get.Builder> implements
      GetOrBuilder {
    /**
     * Private so instances come only from DEFAULT_INSTANCE, the parser or a Builder.
     */
    private Get() {
    }
    /**
     * Reply to a Get: field 1 is the result code and field 2 is the current capture mode, both
     * written as varint enums.
     */
    public static final class Response extends
        GeneratedMessageLite<
            Response, Response.Builder> implements
        ResponseOrBuilder {
      private Response() {
      }
      /**
       * Presence bits: 0x1 marks ret_ as set and 0x2 marks captureMode_ as set; writeTo and
       * getSerializedSize emit only fields whose bit is on.
       */
      private int bitField0_;
      public static final int RET_FIELD_NUMBER = 1;
      private int ret_;
      public boolean hasRet() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Converts the stored number back to an ErrorCode, substituting STATUS_SUCCESS when
       * forNumber finds no match, so callers never receive null.
       */
      public Camera.Error.ErrorCode getRet() {
        Camera.Error.ErrorCode result = Camera.Error.ErrorCode.forNumber(ret_);
        return result == null ? Camera.Error.ErrorCode.STATUS_SUCCESS : result;
      }
      /**
       * Stores the number, not the constant, and turns on bit 0x1; a null argument throws
       * NullPointerException before any state changes.
       */
      private void setRet(Camera.Error.ErrorCode value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        ret_ = value.getNumber();
        
      }
      /**
       * Clears the has-bit and resets the raw value to 0, so the field is skipped on write and
       * hasRet reports false.
       */
      private void clearRet() {
        bitField0_ = (bitField0_ & ~0x00000001);
        ret_ = 0;
      }
      
      public static final int CAPTURE_MODE_FIELD_NUMBER = 2;
      private int captureMode_;
      public boolean hasCaptureMode() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * Same fallback pattern as getRet: an unmatched stored number reads back as VIDEO, and
       * because VIDEO is 0, a cleared field also reads as VIDEO.
       */
      public CaptureMode getCaptureMode() {
        CaptureMode result = CaptureMode.forNumber(captureMode_);
        return result == null ? CaptureMode.VIDEO : result;
      }
      private void setCaptureMode(CaptureMode value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        captureMode_ = value.getNumber();
        
      }
      private void clearCaptureMode() {
        bitField0_ = (bitField0_ & ~0x00000002);
        captureMode_ = 0;
      }
      
      /**
       * Writes fields in field-number order, then appends unknown fields retained from parsing so
       * that values this code does not recognize survive a parse-and-write round trip.
       */
      @Override
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeEnum(1, ret_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeEnum(2, captureMode_);
        }
        unknownFields.writeTo(output);
      }
    
      /**
       * Caches the byte count in memoizedSerializedSize, with -1 meaning not yet computed. For
       * example, with both fields set and captureMode STILL (1), each field costs one tag byte
       * plus one varint byte, giving 4 bytes plus any unknown fields.
       */
      @Override
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
    
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += CodedOutputStream
            .computeEnumSize(1, ret_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += CodedOutputStream
            .computeEnumSize(2, captureMode_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }
    
      /**
       * Every parseFrom overload hands the input to GeneratedMessageLite together with
       * DEFAULT_INSTANCE, which supplies the type to create and drives MERGE_FROM_STREAM below.
       */
      public static Response parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static Response parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static Response parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static Response parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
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
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix first and then exactly that many bytes, so several messages
       * can be read back to back from one stream.
       */
      public static Response parseDelimitedFrom(java.io.InputStream input)
          throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static Response parseDelimitedFrom(
          java.io.InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return parseDelimitedFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static Response parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static Response parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
    
      /**
       * Starts from DEFAULT_INSTANCE, so a new builder has no has-bits set.
       */
      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }
      /**
       * Copies every set field of prototype into a fresh builder by way of the VISIT merge in
       * dynamicMethod.
       */
      public static Builder newBuilder(Response prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
    
      /**
       * Mutable front end for Response; reads go straight to the wrapped instance, and each setter
       * calls copyOnWrite first.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            Response, Builder> implements
          ResponseOrBuilder {
        // Construct using Camera.Capture.Mode.Mode.Get.Response.newBuilder()
        private Builder() {
          super(DEFAULT_INSTANCE);
        }
    
    
        @Override
        public boolean hasRet() {
          return instance.hasRet();
        }
        @Override
        public Camera.Error.ErrorCode getRet() {
          return instance.getRet();
        }
        /**
         * copyOnWrite gives the builder its own copy before the change, so messages already built
         * from this builder, and the shared default instance, are not altered.
         */
        public Builder setRet(Camera.Error.ErrorCode value) {
          copyOnWrite();
          instance.setRet(value);
          return this;
        }
        public Builder clearRet() {
          copyOnWrite();
          instance.clearRet();
          return this;
        }
    
        @Override
        public boolean hasCaptureMode() {
          return instance.hasCaptureMode();
        }
        @Override
        public CaptureMode getCaptureMode() {
          return instance.getCaptureMode();
        }
        public Builder setCaptureMode(CaptureMode value) {
          copyOnWrite();
          instance.setCaptureMode(value);
          return this;
        }
        public Builder clearCaptureMode() {
          copyOnWrite();
          instance.clearCaptureMode();
          return this;
        }
      }
      /**
       * Single dispatch point the protobuf-lite runtime calls for creation, merging, parsing and
       * parser lookup; arg0 and arg1 are cast according to which operation is requested.
       */
      @Override
      @SuppressWarnings({"unchecked", "fallthrough"})
      protected final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE: {
            return new Response();
          }
          // Returning a non-null value reports the message as initialized; with no required fields
          // this check always passes.
          case IS_INITIALIZED: {
            return DEFAULT_INSTANCE;
          }
          // Fields are plain ints with no nested messages or lists, so there is nothing extra to
          // freeze.
          case MAKE_IMMUTABLE: {
            return null;
          }
          case NEW_BUILDER: {
            return new Builder();
          }
          // Combines this message with other field by field through the visitor, passing each
          // side's has-bit so the visitor can choose which value to keep.
          case VISIT: {
            Visitor visitor = (Visitor) arg0;
            Response other =
                (Response) arg1;
            ret_= visitor.visitInt(hasRet(), ret_,
                other.hasRet(), other.ret_);
            captureMode_ = visitor.visitInt(hasCaptureMode(), captureMode_,
                other.hasCaptureMode(), other.captureMode_);
            // Only a merge ORs in other's presence bits, so any field set on either side stays
            // marked as set afterwards; other visitors leave bitField0_ alone.
            if (visitor == MergeFromVisitor
                .INSTANCE) {
              bitField0_ |= other.bitField0_;
            }
            return this;
          }
          // Reads tag and value pairs until the input ends, filling this instance in place; the
          // switch order does not matter because Java matches case labels exactly and default only
          // catches tags with no case.
          case MERGE_FROM_STREAM: {
            CodedInputStream input = (CodedInputStream) arg0;
            ExtensionRegistryLite extensionRegistry =
                (ExtensionRegistryLite) arg1;
            boolean done = false;
            while (!done) {
              try {
                // A tag packs field number and wire type as (field << 3) | type, so varint field 1
                // is 8 and varint field 2 is 16.
                int tag = input.readTag();
                switch (tag) {
                  // readTag returns 0 at end of input, which ends the loop.
                  case 0:
                    done = true;
                    break;
                  // Unhandled tags are skipped and stored as unknown fields; parseUnknownField
                  // returns false on an end-group tag, which also stops this message.
                  default: {
                    if (!parseUnknownField(tag, input)) {
                      done = true;
                    }
                    break;
                  }
                  // Tag 8 is field 1 (ret) encoded as a varint.
                  case 8: {
                    int rawValue = input.readEnum();
        
                    // unrecognized enum values are kept as unknown fields
                    if (Camera.Error.ErrorCode.forNumber(rawValue) == null) {
                      super.mergeVarintField(1, rawValue);
                    } else {
                      bitField0_ |= 0x00000001;
                      ret_ = rawValue;
                    }
                    break;
                  }
                  // Tag 16 is field 2 (captureMode); bytes 0x10 0x01 set bit 0x2 and store 1
                  // (STILL), while a value such as 5 goes to unknown fields and leaves
                  // hasCaptureMode false.
                  case 16: {
                    int rawValue = input.readEnum();
        
                    if (CaptureMode.forNumber(rawValue) == null) {
                      super.mergeVarintField(2, rawValue);
                    } else {
                      bitField0_ |= 0x00000002;
                      captureMode_ = rawValue;
                    }
                    break;
                  }
                }
              } catch (InvalidProtocolBufferException e) {
                // dynamicMethod declares no checked exceptions, so parse errors are wrapped in
                // RuntimeException with the partially filled message attached for the caller to
                // unwrap.
                throw new RuntimeException(e.setUnfinishedMessage(this));
              } catch (IOException e) {
                // Plain I/O failures are converted to InvalidProtocolBufferException first, so
                // callers see a single exception type carrying the partial message.
                throw new RuntimeException(
                    new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this));
              } 
            }
            return DEFAULT_INSTANCE;
          }
          case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
          case GET_PARSER: {
            // Synchronized so that two threads calling this at the same
            // time do not both create their own parser.
            if (PARSER == null) {
              synchronized (Response.class) {
                if (PARSER == null) {
                  // The parser builds each parsed message from DEFAULT_INSTANCE; the second null
                  // check inside the lock keeps a thread that waited from replacing a parser
                  // another thread already set.
                  PARSER = new DefaultInstanceBasedParser<Response>(
                      DEFAULT_INSTANCE);
                }
              }
            }
            return PARSER;
          }
        }
        // Reached only for an operation this message does not handle.
        throw new UnsupportedOperationException();
      }
    
      /**
       * Shared immutable empty Response; created in the static block before any parse or builder
       * call can run, and the starting point for both.
       */
      private static final Response DEFAULT_INSTANCE;
      static {
        DEFAULT_INSTANCE = new Response();
        DEFAULT_INSTANCE.makeImmutable();
      }
    
      public static Response getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }
    
      /**
       * Volatile so that the double-checked creation in GET_PARSER publishes a fully constructed
       * parser to other threads.
       */
      private static volatile Parser<Response> PARSER;
    
      /**
       * Returns the lazily created parser by way of GET_PARSER.
       */
      public static Parser<Response> parser() {
        return DEFAULT_INSTANCE.getParserForType();
      }
    }

    /**
     * Read-only view shared by Response and its Builder, so code can inspect either one without
     * knowing which it has.
     */
    public interface ResponseOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {
  
      boolean hasRet();
      Camera.Error.ErrorCode getRet();
  
      boolean hasCaptureMode();
      CaptureMode getCaptureMode();
    }

    /**
     * Get has no declared fields, so only unknown fields are written; a freshly built Get
     * serializes to zero bytes.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      unknownFields.writeTo(output);
    }
  
    /**
     * Size is just the unknown-field bytes, cached the same way as in Response; 0 for an empty
     * Get.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
  
      size = 0;
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
  
    /**
     * Parses a Get; any bytes present are kept only as unknown fields.
     */
    public static Get parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Get parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Get parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Get parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Get parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Get parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Length-prefixed variant, for reading a Get followed by other data on the same stream.
     */
    public static Get parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Get parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Get parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Get parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
  
    /**
     * Builder for Get has no setters, so built instances are always empty apart from merged
     * unknown fields.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Get prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Same dispatch scheme as Response.dynamicMethod, reduced to a message with no fields.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Get();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // With no fields there is nothing to copy or merge, so the visitor and other are not used
        // and this is returned unchanged.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Get other =
              (Get) arg1;
          return this;
        }
        // Every nonzero tag goes through parseUnknownField, so a Get keeps whatever it receives
        // and writeTo emits it again.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry =
              (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Wrapped for the same reason as in Response: this method cannot throw checked
              // exceptions.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } 
          }
          return DEFAULT_INSTANCE;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Synchronized so that two threads calling this at the same
          // time do not both create their own parser.
          if (PARSER == null) {
            // Locks on Get.class, separate from the Response lock, so each message type creates
            // its own parser once.
            synchronized (Get.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<Get>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }
  
    /**
     * Builder with no setters of its own, for API symmetry and for mergeFrom.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Get, Builder> implements
        GetOrBuilder {
      // Construct using Camera.Capture.Mode.Mode.Get.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }

    /**
     * Immutable empty Get used as the base for parsing and builders.
     */
    private static final Get DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Get();
      DEFAULT_INSTANCE.makeImmutable();
    }
  
    public static Get getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
  
    private static volatile Parser<Get> PARSER;
  
    public static Parser<Get> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Empty read-only view, since Get exposes no fields.
   */
  public interface GetOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {
  }

  /**
   * mode set
   */
  public  static final class Set extends
      GeneratedMessageLite<
          Set, Set.Builder> implements
      SetOrBuilder {
    /**
     * Request to change the capture mode; field 1 is the requested CaptureMode, with has-bit 0x1.
     */
    private Set() {
    }
    /**
     * Reply to a Set; carries only the result code, at field 1 with has-bit 0x1.
     */
    public static final class Response extends
        GeneratedMessageLite<
            Response, Response.Builder> implements
        ResponseOrBuilder {
      private Response() {
      }
      /**
       * Only bit 0x1 is used here, marking ret_ as set.
       */
      private int bitField0_;
      public static final int RET_FIELD_NUMBER = 1;
      private int ret_;
      public boolean hasRet() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Falls back to STATUS_SUCCESS when forNumber finds no match for the stored number.
       */
      public Camera.Error.ErrorCode getRet() {
        Camera.Error.ErrorCode result = Camera.Error.ErrorCode.forNumber(ret_);
        return result == null ? Camera.Error.ErrorCode.STATUS_SUCCESS : result;
      }
      /**
       * Rejects null with NullPointerException, then marks field 1 present and stores the wire
       * number.
       */
      private void setRet(Camera.Error.ErrorCode value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        ret_ = value.getNumber();
        
      }
      private void clearRet() {
        bitField0_ = (bitField0_ & ~0x00000001);
        ret_ = 0;
      }
      
      /**
       * Writes ret only when its bit is set, then any retained unknown fields.
       */
      @Override
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeEnum(1, ret_);
        }
        unknownFields.writeTo(output);
      }
    
      /**
       * Cached size; a set ret whose number fits in one varint byte costs 2 bytes, plus unknown
       * fields.
       */
      @Override
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
    
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += CodedOutputStream
            .computeEnumSize(1, ret_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }
    
      public static Response parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static Response parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static Response parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static Response parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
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
          ExtensionRegistryLite extensionRegistry)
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
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return parseDelimitedFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static Response parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static Response parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
    
      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }
      /**
       * Merges prototype into a fresh builder through the VISIT case.
       */
      public static Builder newBuilder(Response prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
    
      /**
       * Builder exposing only the result-code field; each setter copies before changing the
       * instance.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            Response, Builder> implements
          ResponseOrBuilder {
        // Construct using Camera.Capture.Mode.Mode.Set.Response.newBuilder()
        private Builder() {
          super(DEFAULT_INSTANCE);
        }
    
    
        @Override
        public boolean hasRet() {
          return instance.hasRet();
        }
        @Override
        public Camera.Error.ErrorCode getRet() {
          return instance.getRet();
        }
        /**
         * copyOnWrite keeps earlier built messages unchanged; passing null throws
         * NullPointerException.
         */
        public Builder setRet(Camera.Error.ErrorCode value) {
          copyOnWrite();
          instance.setRet(value);
          return this;
        }
        public Builder clearRet() {
          copyOnWrite();
          instance.clearRet();
          return this;
        }
      }
      /**
       * Same dispatch as Get.Response.dynamicMethod but covering only the ret field.
       */
      @Override
      @SuppressWarnings({"unchecked", "fallthrough"})
      protected final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE: {
            return new Response();
          }
          case IS_INITIALIZED: {
            return DEFAULT_INSTANCE;
          }
          case MAKE_IMMUTABLE: {
            return null;
          }
          case NEW_BUILDER: {
            return new Builder();
          }
          case VISIT: {
            Visitor visitor = (Visitor) arg0;
            Response other =
                (Response) arg1;
            // Merges ret with presence flags; ORing bitField0_ below then carries other's has-bit
            // across.
            ret_= visitor.visitInt(hasRet(), ret_,
                other.hasRet(), other.ret_);
            if (visitor == MergeFromVisitor
                .INSTANCE) {
              bitField0_ |= other.bitField0_;
            }
            return this;
          }
          case MERGE_FROM_STREAM: {
            CodedInputStream input = (CodedInputStream) arg0;
            ExtensionRegistryLite extensionRegistry =
                (ExtensionRegistryLite) arg1;
            boolean done = false;
            while (!done) {
              try {
                int tag = input.readTag();
                switch (tag) {
                  case 0:
                    done = true;
                    break;
                  default: {
                    if (!parseUnknownField(tag, input)) {
                      done = true;
                    }
                    break;
                  }
                  // Tag 8 is field 1 (ret) as a varint; recognized values set bit 0x1, others are
                  // stored as unknown varint field 1.
                  case 8: {
                    int rawValue = input.readEnum();
        
                    if (Camera.Error.ErrorCode.forNumber(rawValue) == null) {
                      super.mergeVarintField(1, rawValue);
                    } else {
                      bitField0_ |= 0x00000001;
                      ret_ = rawValue;
                    }
                    break;
                  }
                }
              } catch (InvalidProtocolBufferException e) {
                // Wrapped because this method declares no checked exceptions; the partial message
                // travels with the exception.
                throw new RuntimeException(e.setUnfinishedMessage(this));
              } catch (IOException e) {
                throw new RuntimeException(
                    new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this));
              } 
            }
            return DEFAULT_INSTANCE;
          }
          case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
          case GET_PARSER: {
            // Synchronized so that two threads calling this at the same
            // time do not both create their own parser.
            if (PARSER == null) {
              synchronized (Response.class) {
                if (PARSER == null) {
                  PARSER = new DefaultInstanceBasedParser<Response>(
                      DEFAULT_INSTANCE);
                }
              }
            }
            return PARSER;
          }
        }
        throw new UnsupportedOperationException();
      }
      
      /**
       * Immutable empty Set.Response shared by all parse and builder paths.
       */
      private static final Response DEFAULT_INSTANCE;
      static {
        DEFAULT_INSTANCE = new Response();
        DEFAULT_INSTANCE.makeImmutable();
      }
    
      public static Response getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }
    
      private static volatile Parser<Response> PARSER;
    
      public static Parser<Response> parser() {
        return DEFAULT_INSTANCE.getParserForType();
      }
    }

    public interface ResponseOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {
  
      boolean hasRet();
      Camera.Error.ErrorCode getRet();
    }

    /**
     * Dispatch for the Set request; the fields it touches are declared further down the class.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Set();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Merges the requested mode; during a merge other's value is taken where other has it set,
        // and its has-bit is ORed in below.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Set other =
              (Set) arg1;
          captureMode_ = visitor.visitInt(hasCaptureMode(), captureMode_,
              other.hasCaptureMode(), other.captureMode_);
          if (visitor == MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry =
              (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is the capture mode in Set, since it is field 1 here rather than field 2
                // as in Get.Response.
                case 8: {
                  int rawValue = input.readEnum();
      
                  // An unmatched number, e.g. 3, is kept as unknown field 1 and leaves
                  // hasCaptureMode false, so getCaptureMode then reads VIDEO.
                  if (CaptureMode.forNumber(rawValue) == null) {
                    super.mergeVarintField(1, rawValue);
                  } else {
                    bitField0_ |= 0x00000001;
                    captureMode_ = rawValue;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Wrapped with the unfinished message attached, as in the other parse loops.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } 
          }
          return DEFAULT_INSTANCE;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Synchronized so that two threads calling this at the same
          // time do not both create their own parser.
          if (PARSER == null) {
            // Locks on Set.class so only one parser for Set is ever created.
            synchronized (Set.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<Set>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }
  
    /**
     * Builder for the request; sets the mode on a private copy before each change.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Set, Builder> implements
        SetOrBuilder {
      // Construct using Camera.Capture.Mode.Mode.Set.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
  
  
      @Override
      public boolean hasCaptureMode() {
        return instance.hasCaptureMode();
      }
      @Override
      public CaptureMode getCaptureMode() {
        return instance.getCaptureMode();
      }
      /**
       * Chaining setter; for example newBuilder().setCaptureMode(STILL).build() yields a message
       * whose serialized form is the two bytes 0x08 0x01.
       */
      public Builder setCaptureMode(CaptureMode value) {
        copyOnWrite();
        instance.setCaptureMode(value);
        return this;
      }
      public Builder clearCaptureMode() {
        copyOnWrite();
        instance.clearCaptureMode();
        return this;
      }
    }
  
    /**
     * Bit 0x1 marks captureMode_ as set; no other bit is used in Set.
     */
    private int bitField0_;
    public static final int CAPTURE_MODE_FIELD_NUMBER = 1;
    /**
     * Raw wire number of the requested mode, 0 when unset.
     */
    private int captureMode_;
    public boolean hasCaptureMode() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns VIDEO when the stored number is unmatched or the field was never set, so
     * hasCaptureMode is the only way to tell VIDEO from absent.
     */
    public CaptureMode getCaptureMode() {
      CaptureMode result = CaptureMode.forNumber(captureMode_);
      return result == null ? CaptureMode.VIDEO : result;
    }
    /**
     * Throws NullPointerException on null; otherwise marks the field present and stores the wire
     * number.
     */
    private void setCaptureMode(CaptureMode value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      captureMode_ = value.getNumber();
      
    }
    /**
     * Clears bit 0x1 and zeroes the value, so the field is left out of the output entirely.
     */
    private void clearCaptureMode() {
      bitField0_ = (bitField0_ & ~0x00000001);
      captureMode_ = 0;
    }
    
    /**
     * Emits field 1 only when set, then the unknown fields, including any unrecognized mode
     * numbers kept during parsing.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, captureMode_);
      }
      unknownFields.writeTo(output);
    }
  
    /**
     * Cached after the first call; for example STILL set gives 2 bytes, and an empty Set gives 0
     * bytes plus unknown fields.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
  
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeEnumSize(1, captureMode_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
  
    /**
     * Parse entry points share the MERGE_FROM_STREAM loop in dynamicMethod through
     * DEFAULT_INSTANCE.
     */
    public static Set parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Set parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Set parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Set parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Set parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Set parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix before the message bytes.
     */
    public static Set parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Set parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Set parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Set parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
  
    /**
     * New builder with no mode set; calling build on it without setting a mode yields a message
     * that writes zero bytes.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies set fields of prototype into the new builder by merging.
     */
    public static Builder newBuilder(Set prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Immutable empty Set, initialized in the static block before first use by any parse or
     * builder method.
     */
    private static final Set DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Set();
      DEFAULT_INSTANCE.makeImmutable();
    }
  
    public static Set getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
  
    /**
     * Volatile for the double-checked lazy creation in GET_PARSER.
     */
    private static volatile Parser<Set> PARSER;
  
    /**
     * Returns the shared parser, creating it on first request.
     */
    public static Parser<Set> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of the requested mode, implemented by both Set and its Builder.
   */
  public interface SetOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasCaptureMode();
    CaptureMode getCaptureMode();
  }
}
